/*
 * Signs in by POSTing a Session as JSON and returning the Session the server sends back. setData
 * must be called first: doInBackground serializes that Session with Gson, posts it to the
 * post_sign_in_api route, then copies providerId from the sent Session onto the response.
 */
package com.branero.m3u.m3u8.core.workers.iptv

import android.content.Context

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.exceptions.BadRequestException
import com.lanlalor.framework.exceptions.ForbiddenException
import com.lanlalor.framework.exceptions.InternetAccessException
import com.lanlalor.framework.exceptions.NotFoundException
import com.lanlalor.framework.exceptions.NotImplementedException
import com.lanlalor.framework.exceptions.ServerErrorException
import com.lanlalor.framework.exceptions.UnAuthorizeException
import com.lanlalor.framework.exceptions.ValidationException
import com.lanlalor.framework.models.Session
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R
import com.google.gson.Gson

import java.io.IOException

class PostSignTask(context: Context?, callBack: BackgroundTaskCallBack<Session>?) : BackgroundTask<Session>(context, callBack) {

    /**
     * Null until setData is called; if it stays null, Gson serializes it as the JSON literal null
     * and the providerId copy throws a NullPointerException.
     */
    private var data: Session? = null

    @Throws(
        BadRequestException::class, ForbiddenException::class, InternetAccessException::class,
        NotFoundException::class, NotImplementedException::class, ServerErrorException::class,
        UnAuthorizeException::class, ValidationException::class, IOException::class
    )
    override fun doInBackground(): Session {
        val routerBuilder = getRouterBuilder(R.string.service_base_url)
        val url = routerBuilder.build(R.string.post_sign_in_api)
        val gson = Gson()
        val body = gson.toJson(data)
        val session = networkManager.post<Session>(url, null, body, Session::class.java)
        // providerId is taken from the request, so the returned Session carries the sent value
        // whatever the response holds in that field.
        session.providerId = data!!.providerId
        return session
    }

    fun setData(data: Session) {
        this.data = data
    }
}
