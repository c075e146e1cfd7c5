/*
 * Fetches a News object over the network in a background task: doInBackground sends a GET to the
 * host read from the host_news string resource, with no second argument, and maps the response to
 * News.
 */
package com.branero.m3u.m3u8.core.workers.news

import android.content.Context

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.news.News

class GetNewsTask(context: Context, callBack: BackgroundTaskCallBack<News>) : BackgroundTask<News>(context, callBack) {
    override fun doInBackground(): News =
            networkManager.get(

                    context.getString(R.string.host_news),
                    null,
                    News::class.java
            )
}
