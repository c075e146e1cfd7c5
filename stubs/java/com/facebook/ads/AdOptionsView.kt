// Stand-in for Audience Network's AdOptionsView: a plain empty view where the ad's options would go.
package com.facebook.ads

import android.content.Context
import android.widget.FrameLayout

class AdOptionsView(context: Context, ad: NativeAd, layout: NativeAdLayout) : FrameLayout(context)
