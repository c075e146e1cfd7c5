/*
 * Loads the advertising configuration in the background: doInBackground resolves the
 * get_advertising_api route against the service base URL, GETs it as an Advertising object and
 * returns it to the BackgroundTask base class, which passes it to the callback.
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
import com.lanlalor.framework.models.Advertising
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R

import java.io.IOException

class GetAdvertisingTask(context: Context?, callBack: BackgroundTaskCallBack<Advertising>?) : BackgroundTask<Advertising>(context, callBack) {

    /**
     * Lists these exceptions for Java interop; none is caught here, so any of them thrown by the
     * network layer leaves doInBackground to the base class.
     */
    @Throws(
        BadRequestException::class, ForbiddenException::class, InternetAccessException::class,
        NotFoundException::class, NotImplementedException::class, ServerErrorException::class,
        UnAuthorizeException::class, ValidationException::class, IOException::class
    )
    override fun doInBackground(): Advertising {
        // Routes are resolved against the service_base_url resource, so every endpoint built here
        // shares that base.
        val routerBuilder = getRouterBuilder(R.string.service_base_url)
        val url = routerBuilder.build(R.string.get_advertising_api)
        return networkManager.get(url, null, Advertising::class.java)
    }
}
