/*
 * Fetches the movie genre list from the movies service off the main thread and returns it as
 * List<Genres> through the callback.
 */
package com.branero.m3u.m3u8.core.workers.movies

import android.content.Context
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.Genres
import com.google.gson.reflect.TypeToken

class GetCategoryTask(context: Context,
                      callBack: BackgroundTaskCallBack<List<Genres>>) :
    BackgroundTask<List<Genres>>(context, callBack) {

    override fun doInBackground(): List<Genres> {
        val service = getRouterBuilder(R.string.service_base_movies_url).build(R.string.get_genres_api)
        // An anonymous TypeToken keeps the full List<Genres> type at runtime, which a plain class
        // literal loses to erasure.
        val type = object : TypeToken<List<Genres>>() {}.type
        return networkManager.get(service, null, type)
    }

}
