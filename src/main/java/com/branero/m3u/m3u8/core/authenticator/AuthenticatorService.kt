/*
 * Android service that hands AccountManager the binder of an Authenticator built in onCreate,
 * which Android runs before onBind, so the non-null assertion in onBind holds.
 */
package com.branero.m3u.m3u8.core.authenticator

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

class AuthenticatorService : Service() {

    private var mAuthenticator: Authenticator? = null

    override fun onCreate() {
        super.onCreate()
        // Log.isLoggable gates each verbose message, so they appear only when this tag's level is
        // set to VERBOSE.
        if (Log.isLoggable(TAG, Log.VERBOSE))
            Log.v(TAG, "Authentication Service started.")
        mAuthenticator = Authenticator(this)
    }

    override fun onDestroy() {
        if (Log.isLoggable(TAG, Log.VERBOSE))
            Log.v(TAG, "Authentication Service stopped.")
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? {
        if (Log.isLoggable(TAG, Log.VERBOSE))
            Log.v(TAG, "Returning the AccountAuthenticator binder for intent")

        return mAuthenticator!!.iBinder
    }

    companion object {

        private val TAG = "AuthenticatorServiceLog"
    }
}
