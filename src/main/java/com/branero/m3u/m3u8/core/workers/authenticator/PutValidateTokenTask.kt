/*
 * Sends a PUT that validates a token for the current session's provider and returns the Int the
 * server replies with; callers assign token before the task runs.
 */
package com.branero.m3u.m3u8.core.workers.authenticator

import android.content.Context

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R

class PutValidateTokenTask(context: Context, callBack: BackgroundTaskCallBack<Int>) :
    BackgroundTask<Int>(context, callBack) {

    var token: String = ""

    override fun doInBackground(): Int {
        val routerBuilder = getRouterBuilder(R.string.service_base_url)
        // Throws a NullPointerException when securityManager holds no session, because of the !!
        // on session below.
        val url = routerBuilder.build(
            R.string.put_valite_token_api,
            securityManager.session!!.providerId,
            token
        )
        return networkManager.put<Int>(url, null, null, Int::class.java)
    }
}
