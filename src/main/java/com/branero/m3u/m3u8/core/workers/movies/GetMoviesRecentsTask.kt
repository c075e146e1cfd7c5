/*
 * Fetches one page of recent movies, optionally narrowed by a text query, from the movies service
 * in the background. The setters store the page and the encoded query, and doInBackground uses
 * them to build the request and tags the result RECENTS.
 */
package com.branero.m3u.m3u8.core.workers.movies

import android.content.Context
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.enums.TypeRequest
import com.branero.m3u.m3u8.core.models.Movies
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class GetMoviesRecentsTask(context: Context,
                           callBack: BackgroundTaskCallBack<Movies>) :
    BackgroundTask<Movies>(context, callBack) {

    private var query: String = ""

    /**
     * Defaults to the first page, 1, when no setter has run.
     */
    private var pagination: Int = 1

    fun setPagination(pagination: Int) {
        this.pagination = pagination
    }

    fun setQuery(query: String) {
        this.query = encode(query)
    }

    fun setData(pagination: Int, query: String) {
        this.query = encode(query)
        this.pagination = pagination
    }

    override fun doInBackground(): Movies {
        val service = getRouterBuilder(R.string.service_base_movies_url).build(R.string.get_movies_recents_api, query, pagination)
        val movies = networkManager.get(service, null, Movies::class.java)
        movies.typeRequest = TypeRequest.RECENTS
        return movies
    }


    /**
     * Uses UTF-8 bytes, so "á" becomes "%C3%A1"; if encoding throws, the query is returned
     * unchanged.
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
