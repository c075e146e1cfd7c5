/*
 * Fetches one page of Links that match a search query in the background. Callers set query and
 * call page before the task runs; doInBackground then builds the get_links_api route from a fixed
 * list identifier string, the page and the query, and GETs it as a list of Links.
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
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.google.gson.reflect.TypeToken

import java.io.IOException

class GetLinksTask(context: Context?, callBack: BackgroundTaskCallBack<List<Links>>?) : BackgroundTask<List<Links>>(context, callBack) {
    /**
     * This class does not encode the query before passing it to routerBuilder.build, unlike
     * GetTvByCategorysTask, whose query setter URL-encodes.
     */
    var query: String = ""
    /**
     * Starts at 1 and only page() changes it, so a reused task object keeps the last page that was
     * set.
     */
    private var page: Int = 1

    @Throws(
        BadRequestException::class, ForbiddenException::class, InternetAccessException::class,
        NotFoundException::class, NotImplementedException::class, ServerErrorException::class,
        UnAuthorizeException::class, ValidationException::class, IOException::class
    )
    override fun doInBackground(): List<Links> {
        val routerBuilder = getRouterBuilder(R.string.service_base_url)
        val url = routerBuilder.build(R.string.get_links_api, "LIST_ID_PLACEHOLDER", page, query)
        // The token names MutableList, so the result is deserialized as a mutable list, though it
        // is returned typed as List<Links>.
        val collectionType = object: TypeToken<MutableList<Links>>(){}.type
        return networkManager.get(url, null, collectionType)
    }

    fun page(page: Int) {
        this.page = page
    }
}
