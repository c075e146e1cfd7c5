/*
 * Loads one page of movies in a given genre, optionally narrowed by a text query, from the movies
 * service in the background. Callers fill genres, query and pagination through the setters before
 * the task runs, and doInBackground reads them to build the request.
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

class GetMoviesByGenresTask(context: Context,
                            callBack: BackgroundTaskCallBack<Movies>) :
    BackgroundTask<Movies>(context, callBack) {


    /**
     * Holds the URL-encoded form of the query, which stays empty until setQuery or setData is
     * called.
     */
    private var query: String = ""

    private var genres: Int = 0
    /**
     * Starts at 0 here, while the other movie list tasks in this package start at 1.
     */
    private var pagination: Int = 0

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

    fun setGenres(genres: Int) {
        this.genres = genres
    }

    override fun doInBackground(): Movies {
        val service = getRouterBuilder(R.string.service_base_movies_url).build(R.string.get_movies_by_genre, genres, query, pagination)
        val movies = networkManager.get(service, null, Movies::class.java)
        movies.typeRequest = TypeRequest.GENERAL
        return movies
    }

    /**
     * Encodes as form data, so "star wars" becomes "star+wars"; if encoding throws, the raw query
     * is kept.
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
