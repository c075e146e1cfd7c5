// Stand-in for OneSignal's OneSignal: push notifications are not rebuilt here, so this does nothing.
package com.onesignal

import android.content.Context

object OneSignal {
    @JvmStatic
    fun startInit(context: Context): Builder = Builder()

    @JvmStatic
    fun setSubscription(enable: Boolean) {
    }

    class Builder {
        fun init() {
        }
    }
}
