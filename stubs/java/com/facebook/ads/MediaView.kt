// Stand-in for Audience Network's MediaView: a plain empty container for an ad's media.
package com.facebook.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

open class MediaView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs)
