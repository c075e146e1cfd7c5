// Stand-in for Google Sign-In's GoogleSignIn: makes the client, and reads the account back from the
// result Intent of the sign-in request (extras named in GoogleSignInAccount).
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task

object GoogleSignIn {
    @JvmStatic
    fun getClient(activity: Activity, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient()

    /** A Task with the account, or with an ApiException when the Intent carries no account id. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(GoogleSignInAccount.EXTRA_ID)
            ?: return Task(null, ApiException(Status(SIGN_IN_CANCELLED, "Inicio de sesión sin cuenta")))
        val account = GoogleSignInAccount(
            id,
            data.getStringExtra(GoogleSignInAccount.EXTRA_EMAIL),
            data.getStringExtra(GoogleSignInAccount.EXTRA_GIVEN_NAME),
            data.getStringExtra(GoogleSignInAccount.EXTRA_FAMILY_NAME),
            data.getStringExtra(GoogleSignInAccount.EXTRA_PHOTO_URL)?.let { Uri.parse(it) }
        )
        return Task(account, null)
    }

    private const val SIGN_IN_CANCELLED = 12501
}
