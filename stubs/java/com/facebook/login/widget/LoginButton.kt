// Stand-in for the Facebook SDK's LoginButton: a plain button whose click starts the login request,
// for a result, from the hosting Activity. The provider's screen is not rebuilt, so the read
// permissions set on it are not kept.
package com.facebook.login.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.Button
import com.facebook.login.LoginManager

class LoginButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    init {
        setOnClickListener { LoginManager.getInstance().logInWithReadPermissions(hostActivity()) }
    }

    fun setReadPermissions(vararg permissions: String) {
    }

    fun setReadPermissions(permissions: List<String>) {
    }

    private fun hostActivity(): Activity {
        var c = context
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        return c
    }
}
