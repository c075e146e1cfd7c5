/*
 * Plugs the app into AccountManager as an account authenticator. Adding an account is delegated to
 * AuthenticatorActivity through an intent handed back in the result Bundle, and confirmCredentials
 * reports success. The property, token, label, update and feature requests all return null.
 * AuthenticatorService builds an instance of this class and exposes it through its binder.
 */
package com.branero.m3u.m3u8.core.authenticator

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.branero.m3u.m3u8.ui.activities.AuthenticatorActivity

class Authenticator(private val context: Context) : AbstractAccountAuthenticator(context) {

    /**
     * No properties editor is offered for the account type.
     */
    override fun editProperties(response: AccountAuthenticatorResponse, accountType: String): Bundle? = null

    /**
     * Creates no account itself. The attached response lets AuthenticatorActivity report its
     * result back to AccountManager.
     */
    @Throws(NetworkErrorException::class)
    override fun addAccount(response: AccountAuthenticatorResponse, accountType: String, authTokenType: String?, requiredFeatures: Array<String>?, options: Bundle): Bundle {
        val intent = Intent(context, AuthenticatorActivity::class.java)
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        val bundle = Bundle()
        // A Bundle holding KEY_INTENT makes AccountManager start that activity rather than take an
        // account result from this call.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent)
        return bundle
    }

    /**
     * Reports success for any account.
     */
    @Throws(NetworkErrorException::class)
    override fun confirmCredentials(response: AccountAuthenticatorResponse, account: Account, options: Bundle): Bundle {
        AccountManager.get(context)
        val result = Bundle()
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
        return result
    }

    /**
     * No token is issued here, and updateCredentials and hasFeatures below likewise return null
     * without using the response.
     */
    @Throws(NetworkErrorException::class)
    override fun getAuthToken(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle): Bundle? = null

    override fun getAuthTokenLabel(authTokenType: String): String? = null

    @Throws(NetworkErrorException::class)
    override fun updateCredentials(response: AccountAuthenticatorResponse, account: Account, authTokenType: String, options: Bundle): Bundle? = null

    @Throws(NetworkErrorException::class)
    override fun hasFeatures(response: AccountAuthenticatorResponse, account: Account, features: Array<String>): Bundle? = null
}
