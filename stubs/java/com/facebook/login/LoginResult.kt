// Stand-in for the Facebook SDK's LoginResult: the outcome of a login. Its companion holds the one place
// where the login request's action, request code and the result Intent's extra names are defined.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken) {
    companion object {
        /** Action of the Intent that starts the login request, and the request code it is started with. */
        const val ACTION_LOGIN = "com.facebook.login.LOGIN"
        const val REQUEST_CODE = 0xFACE
        /** Result extras (Strings): the token, the profile as JSON text, and an error message. */
        const val EXTRA_TOKEN = "facebook.token"
        const val EXTRA_PROFILE = "facebook.profile"
        const val EXTRA_ERROR = "facebook.error"
    }
}
