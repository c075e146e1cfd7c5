// Stand-in for the Facebook SDK's LoginManager: starts the login request for a result (the provider's
// screen is not rebuilt) and turns the result Intent (extras named in LoginResult) into a callback:
// an error extra -> onError, RESULT_CANCELED -> onCancel, RESULT_OK with a token -> onSuccess.
package com.facebook.login

import android.app.Activity
import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException

class LoginManager private constructor() {

    fun registerCallback(callbackManager: CallbackManager, callback: FacebookCallback<LoginResult>) {
        callbackManager.handlers[LoginResult.REQUEST_CODE] = { resultCode, data -> deliver(resultCode, data, callback) }
    }

    fun logInWithReadPermissions(activity: Activity) {
        activity.startActivityForResult(Intent(LoginResult.ACTION_LOGIN), LoginResult.REQUEST_CODE)
    }

    /** No token is kept between logins, so there is nothing to clear. */
    fun logOut() {
    }

    private fun deliver(resultCode: Int, data: Intent?, callback: FacebookCallback<LoginResult>) {
        val error = data?.getStringExtra(LoginResult.EXTRA_ERROR)
        val token = data?.getStringExtra(LoginResult.EXTRA_TOKEN)
        when {
            error != null -> callback.onError(FacebookException(error))
            resultCode == Activity.RESULT_CANCELED -> callback.onCancel()
            resultCode == Activity.RESULT_OK && token != null ->
                callback.onSuccess(LoginResult(AccessToken(data?.getStringExtra(LoginResult.EXTRA_PROFILE))))
            else -> callback.onError(FacebookException("Inicio de sesión sin token"))
        }
    }

    companion object {
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance(): LoginManager = instance
    }
}
