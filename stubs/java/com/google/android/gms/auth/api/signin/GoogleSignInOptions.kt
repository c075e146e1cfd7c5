// Stand-in for Google Sign-In's GoogleSignInOptions and its Builder: the provider is not rebuilt, so the
// scopes asked for are not kept.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Scope

class GoogleSignInOptions private constructor() {

    class Builder(options: GoogleSignInOptions) {
        fun requestEmail(): Builder = this

        fun requestProfile(): Builder = this

        fun requestScopes(vararg scopes: Scope): Builder = this

        fun build(): GoogleSignInOptions = GoogleSignInOptions()
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions()
    }
}
