/*
 * Loads one page of popular movies, optionally narrowed by a text query, from the movies service
 * in the background. setQuery, setPagination or setData fill the fields that doInBackground reads,
 * so they must run before the task does, and the result is tagged POPULER.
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

class GetMoviesPopulateTask(context: Context,
                            callBack: BackgroundTaskCallBack<Movies>) :
    BackgroundTask<Movies>(context, callBack) {

    private var query: String = ""

    /**
     * Pages start at 1 unless setPagination or setData changes it.
     */
    private var pagination: Int = 1

    fun setPagination(pagination: Int) {
        this.pagination = pagination
    }

    fun setQuery(query: String) {
        // Each call encodes its argument, so a string that is already encoded is encoded again,
        // for example "%20" becomes "%2520".
        this.query = encode(query)
    }

    fun setData(pagination: Int, query: String) {
        this.query = encode(query)
        this.pagination = pagination
    }

    override fun doInBackground(): Movies {
        val service = getRouterBuilder(R.string.service_base_movies_url).build(R.string.get_movies_populate_api, query, pagination)
        val movies = networkManager.get(service, null, Movies::class.java)
        movies.typeRequest = TypeRequest.POPULER
        return movies
    }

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
