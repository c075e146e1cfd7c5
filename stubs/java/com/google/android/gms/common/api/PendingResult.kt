// Stand-in for Google Play services' PendingResult and ResultCallback: a result handed to the callback
// later, on the main thread.
package com.google.android.gms.common.api

import android.os.Handler
import android.os.Looper

class PendingResult<R>(private val result: R) {
    fun setResultCallback(callback: ResultCallback<R>) {
        Handler(Looper.getMainLooper()).post { callback.onResult(result) }
    }
}

fun interface ResultCallback<R> {
    fun onResult(result: R)
}
