/*
 * Fetches one page of movies matching a text query from the movies service in the background. The
 * setters must store the page and the encoded query first, because doInBackground reads both
 * fields to build the request.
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

class GetMoviesTask(context: Context, callBack: BackgroundTaskCallBack<Movies>) :
    BackgroundTask<Movies>(context, callBack) {

    private var query: String = ""

    /**
     * Begins at page 1; setPagination or setData overrides it.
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
        val service =
            getRouterBuilder(R.string.service_base_movies_url).build(R.string.get_movies_api, query, pagination)
        val movies = networkManager.get(service, null, Movies::class.java)
        // GENERAL is the same tag that GetMoviesByGenresTask puts on its results.
        movies.typeRequest = TypeRequest.GENERAL
        return movies
    }

    /**
     * Form encoding turns "star wars" into "star+wars"; if the encoder throws, the query is kept
     * as it is.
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
