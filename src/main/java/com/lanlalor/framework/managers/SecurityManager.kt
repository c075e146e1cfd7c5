/*
 * Stores the signed-in user's Session as Gson JSON in the user data of the first Android account
 * of the app's account type. It also answers whether a user is logged in. registerAccount creates
 * that account, session reads the JSON back, updateSession overwrites it and removeAccounts
 * deletes every account of the type. isLogged goes through getUserId to session, so a user counts
 * as logged in only after a session with a non-empty provider is stored. Within session,
 * getUserId, isLogged and updateSession, failures are logged through CommonLogger and become null,
 * empty or false results instead of being thrown.
 */
package com.lanlalor.framework.managers

import android.accounts.Account
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import com.lanlalor.framework.R
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.models.Session
import com.google.gson.Gson
import java.util.Locale

class SecurityManager(private val context: Context) {
    private val TAG = "SecurityManager"

    /**
     * Returns the session's providerId, which may be null; with no session the
     * NullPointerException is caught, logged and turned into an empty string.
     */
    private fun getUserId(): String? {
        try {
            val session = this.session ?: throw NullPointerException()
            return session.providerId
        } catch (e: NullPointerException) {
            CommonLogger.log(TAG, e, LogType.ERROR)
        }
        return ""
    }

    @get:SuppressLint("MissingPermission")
    val session: Session? get() {
        try {
            val accountManager = AccountManager.get(context)
            var account: Account? = null
            if (accountManager.getAccountsByType(context.getString(R.string.account_type)).size > 0) {
                account = accountManager.getAccountsByType(context.getString(R.string.account_type))[0]
            }
            if (account != null) {
                val userData = accountManager.getUserData(account, "com.lanlalor.mobile.framework:session")
                return Gson().fromJson(userData, Session::class.java)
            }
        } catch (e: Exception) {
            CommonLogger.log(TAG, e, LogType.ERROR)
        }
        return null
    }

    val isLogged: Boolean
        get() {
            try {
                val token = getUserId()
                // A null or empty provider id, including the empty string getUserId returns when
                // no session exists, yields false.
                if (token != null && token.isNotEmpty()) {
                    CommonLogger.log(TAG, "Token found", LogType.INFO)
                    return true
                }
            } catch (nullPointerException: NullPointerException) {
                CommonLogger.log(TAG, nullPointerException, LogType.ERROR)
            } catch (arrayOutOfBoundException: ArrayIndexOutOfBoundsException) {
                CommonLogger.log(TAG, arrayOutOfBoundException, LogType.ERROR)
            }
            return false
        }

    @SuppressLint("MissingPermission")
    fun registerAccount(username: String, password: String, userData: Bundle) {
        // The account is keyed by username and the app's account type string, the same type every
        // other method looks up.
        val account = Account(username, context.getString(R.string.account_type))
        val accountManager = AccountManager.get(context)
        // The userData bundle becomes the account's initial user data, which session later reads
        // by key.
        accountManager.addAccountExplicitly(account, password, userData)
    }

    @SuppressLint("MissingPermission")
    fun removeAccounts() {
        val accountManager = AccountManager.get(context)
        val accounts = accountManager.getAccountsByType(context.getString(R.string.account_type))
        for (account in accounts) {
            // removeAccountExplicitly exists only from API 22; older versions use the asynchronous
            // removeAccount with no callback or handler.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccountExplicitly(account)
            } else {
                accountManager.removeAccount(account, null, null)
            }
        }
    }

    @SuppressLint("MissingPermission")
    fun updateSession(session: Session?) {
        // A null session leaves the stored one untouched.
        if (session == null) return
        try {
            val accountManager = AccountManager.get(context)
            var account: Account? = null
            if (accountManager.getAccountsByType(context.getString(R.string.account_type)).size > 0) {
                account = accountManager.getAccountsByType(context.getString(R.string.account_type))[0]
            }
            if (account != null) {
                // Replaces the whole stored JSON; when no account exists nothing is written, so
                // registerAccount must run first.
                accountManager.setUserData(account, "com.lanlalor.mobile.framework:session", Gson().toJson(session))
            }
        } catch (e: Exception) {
            CommonLogger.log(TAG, e, LogType.ERROR)
        }
    }

    companion object {
        /**
         * device and language are read again on each access, not cached.
         */
        val device: String
            get() = Build.DEVICE
        val language: String
            get() = Locale.getDefault().language

        @SuppressLint("HardwareIds")
        fun getDeviceId(context: Context): String {
            return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
    }
}
