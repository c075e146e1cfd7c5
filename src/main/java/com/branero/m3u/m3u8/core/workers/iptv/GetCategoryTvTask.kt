/*
 * Fetches the list of TV genres from the service in the background and hands it to the callback as
 * a List of Genres.
 */
package com.branero.m3u.m3u8.core.workers.iptv

import android.content.Context

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.Genres
import com.google.gson.reflect.TypeToken

class GetCategoryTvTask (context: Context, callBack: BackgroundTaskCallBack<List<Genres>>) : BackgroundTask<List<Genres>>(context, callBack) {

    override fun doInBackground(): List<Genres> {
        val routerBuilder = getRouterBuilder(R.string.service_base_url)
        val url = routerBuilder.build(R.string.get_genres_tv_api)
        // An anonymous TypeToken subclass keeps the generic List<Genres> type at runtime, which a
        // plain class literal would lose to erasure.
        val collectionType = object: TypeToken<List<Genres>>(){}.type
        return networkManager.get(url, null, collectionType)
    }
}
