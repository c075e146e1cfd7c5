// Stand-in for AppLovin's AppLovinSdk: the ad service is not rebuilt here, so setting it up does nothing.
package com.applovin.sdk

import android.content.Context

object AppLovinSdk {
    @JvmStatic
    fun initializeSdk(context: Context) {
    }
}
