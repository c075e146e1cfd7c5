// Stand-in for Google Sign-In's GoogleSignInClient: gives the Intent that starts the sign-in request.
// The provider's screen is not rebuilt; the account comes back in the result Intent
// (extras named in GoogleSignInAccount).
package com.google.android.gms.auth.api.signin

import android.content.Intent

class GoogleSignInClient internal constructor() {

    val signInIntent: Intent
        get() = Intent(GoogleSignInAccount.ACTION_SIGN_IN)
}
