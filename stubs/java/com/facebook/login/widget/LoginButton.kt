// Stand-in for the Facebook SDK's LoginButton: a plain button whose click starts the login request,
// for a result, from the hosting Activity, asking for the read permissions set on it.
package com.facebook.login.widget

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.widget.Button
import com.facebook.login.LoginManager

class LoginButton(context: Context, attrs: AttributeSet?) : Button(context, attrs) {
    private var permissions: List<String> = emptyList()

    init {
        setOnClickListener { LoginManager.getInstance().logInWithReadPermissions(hostActivity(), permissions) }
    }

    fun setReadPermissions(vararg permissions: String) {
        this.permissions = permissions.toList()
    }

    fun setReadPermissions(permissions: List<String>) {
        this.permissions = permissions.toList()
    }

    private fun hostActivity(): Activity {
        var c = context
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        return c
    }
}
