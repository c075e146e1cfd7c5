// Stand-in for Audience Network's NativeAdLayout: a plain container for a native ad (which never comes).
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class NativeAdLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
