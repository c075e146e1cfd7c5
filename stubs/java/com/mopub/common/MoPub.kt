// Stand-in for MoPub's MoPub: the ad service is not rebuilt here, so setting it up does nothing.
package com.mopub.common

import android.content.Context

object MoPub {
    @JvmStatic
    fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener?) {
    }
}
