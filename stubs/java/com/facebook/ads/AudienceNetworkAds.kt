// Stand-in for Audience Network's AudienceNetworkAds: nothing to set up, and there is no separate ads process.
package com.facebook.ads

import android.content.Context

object AudienceNetworkAds {
    @JvmStatic
    fun initialize(context: Context) {
    }

    @JvmStatic
    fun isInAdsProcess(context: Context): Boolean = false
}
