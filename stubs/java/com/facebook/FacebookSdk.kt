// Stand-in for the Facebook SDK's FacebookSdk: the service is not rebuilt here, so setting it up does nothing.
package com.facebook

import android.content.Context

object FacebookSdk {
    @JvmStatic
    fun sdkInitialize(context: Context) {
    }
}
