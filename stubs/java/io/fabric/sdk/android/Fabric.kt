// Stand-in for Fabric: crash reports are not sent anywhere here, so setting it up does nothing.
package io.fabric.sdk.android

import android.content.Context

object Fabric {
    @JvmStatic
    fun with(context: Context, vararg kits: Any) {
    }
}
