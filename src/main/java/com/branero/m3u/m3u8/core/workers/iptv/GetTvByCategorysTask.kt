/*
 * Fetches one page of TV Links filtered by a category id and a search query. Callers set category
 * and call setData before running. The query setter URL-encodes each value it receives.
 * doInBackground builds the get_tv_by_gender_api route from pagination, query and category, then
 * GETs a list of Links.
 */
package com.branero.m3u.m3u8.core.workers.iptv

import android.content.Context

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.google.gson.reflect.TypeToken

import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class GetTvByCategorysTask(context: Context, callBack: BackgroundTaskCallBack<List<Links>>) :
    BackgroundTask<List<Links>>(context, callBack) {
    var pagination = 1

    /**
     * Holds the encoded form: assigning "news hd" stores "news+hd".
     */
    var query: String = ""
        set(value) {
            field = encode(value)
        }


    /**
     * Defaults to 1; setData leaves it alone, so only direct assignment changes it.
     */
    var category =  1

    override fun doInBackground(): List<Links> {
        val routerBuilder = getRouterBuilder(R.string.service_base_url)
        val url = routerBuilder.build(
            R.string.get_tv_by_gender_api,
            pagination,
            query,
            category
        )
        val collectionType = object : TypeToken<List<Links>>() {}.type
        return networkManager.get(url, null, collectionType)
    }

    fun setData(pagination: Int, query: String) {
        this.query = query
        this.pagination = pagination
    }

    /**
     * Returns the input unchanged if the charset name is rejected, after printing the stack trace.
     */
    private fun encode(query: String): String {
        var result = query
        try {
            result = URLEncoder.encode(query, "utf-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return result
    }
}
