// Stand-in for Google Sign-In's GoogleSignInAccount: the signed-in account. Its companion holds the one
// place where the sign-in request's action and the result Intent's extra names are defined.
package com.google.android.gms.auth.api.signin

import android.net.Uri

class GoogleSignInAccount(
    val id: String?,
    val email: String?,
    val givenName: String?,
    val familyName: String?,
    val photoUrl: Uri?
) {
    companion object {
        /** Action of the Intent that starts the sign-in request. */
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        /** Result extras (Strings); the account is there when EXTRA_ID is. */
        const val EXTRA_ID = "google.id"
        const val EXTRA_EMAIL = "google.email"
        const val EXTRA_GIVEN_NAME = "google.given_name"
        const val EXTRA_FAMILY_NAME = "google.family_name"
        const val EXTRA_PHOTO_URL = "google.photo_url"
    }
}
