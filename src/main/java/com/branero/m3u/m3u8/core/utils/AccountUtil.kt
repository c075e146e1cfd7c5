/*
 * Stores whether the user has logged out as a boolean in the private "account" preferences,
 * written in the background with apply.
 */
package com.branero.m3u.m3u8.core.utils

import android.content.Context

object AccountUtil {
    private const val PREFERENCES = "account"
    private const val LOGGED_OUT = "logged_out"

    fun setLoggedOut(context: Context, loggedOut: Boolean) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(LOGGED_OUT, loggedOut).apply()
    }
}
