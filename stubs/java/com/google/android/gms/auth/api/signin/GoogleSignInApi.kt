// Stand-in for Google Sign-In's GoogleSignInApi: no account is kept here, so revoking access has
// nothing to undo and always succeeds.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.Status

class GoogleSignInApi {
    fun revokeAccess(client: GoogleApiClient?): PendingResult<Status> = PendingResult(Status(0))
}
