// Stand-in for Google Sign-In's GoogleSignInOptions and its Builder: keeps the scopes asked for.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Scope

class GoogleSignInOptions private constructor(val scopes: List<Scope>) {

    class Builder(options: GoogleSignInOptions) {
        private val scopes = ArrayList(options.scopes)

        fun requestEmail(): Builder = requestScopes(Scope("email"))

        fun requestProfile(): Builder = requestScopes(Scope("profile"))

        fun requestScopes(vararg scopes: Scope): Builder {
            this.scopes.addAll(scopes)
            return this
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(scopes.distinctBy { it.scopeUri })
    }

    companion object {
        @JvmField
        val DEFAULT_SIGN_IN = GoogleSignInOptions(listOf(Scope("openid")))
    }
}
