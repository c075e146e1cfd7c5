// Stand-in for Google Mobile Ads' MobileAds: the ad service is not rebuilt here, so setting it up does nothing.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, applicationId: String) {
    }
}
