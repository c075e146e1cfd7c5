/*
 * Reports a view of one movie to the movies service with a PUT request and returns the response
 * read as an int; the callback may be null.
 */
package com.branero.m3u.m3u8.core.workers.movies

import android.content.Context
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R

class PutViewTask(context: Context,
                  callBack: BackgroundTaskCallBack<Int>?) :
    BackgroundTask<Int>(context, callBack) {

    /**
     * Stays null until setMovieId is called and is passed to the request unchanged.
     */
    private var id: String? = null

    override fun doInBackground(): Int {
        val service = getRouterBuilder(R.string.service_base_movies_url).build(R.string.put_views_api, id)
        return networkManager.put(service, null, null, Integer.TYPE)
    }

    fun setMovieId(id: String?) {
        this.id = id
    }
}
