// Stand-in for the Facebook SDK's CallbackManager with its Factory: hands an activity result to the
// handler registered for its request code (LoginManager registers the login one).
package com.facebook

import android.content.Intent

class CallbackManager private constructor() {
    internal val handlers = HashMap<Int, (resultCode: Int, data: Intent?) -> Unit>()

    /** False when no handler is registered for requestCode. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        val handler = handlers[requestCode] ?: return false
        handler(resultCode, data)
        return true
    }

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = CallbackManager()
    }
}
