// Stand-in for Google Play services' Auth: the sign-in API and its GoogleSignInApi.
package com.google.android.gms.auth.api

import com.google.android.gms.auth.api.signin.GoogleSignInApi
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Api

object Auth {
    @JvmField
    val GOOGLE_SIGN_IN_API = Api<GoogleSignInOptions>()

    @JvmField
    val GoogleSignInApi = GoogleSignInApi()
}
