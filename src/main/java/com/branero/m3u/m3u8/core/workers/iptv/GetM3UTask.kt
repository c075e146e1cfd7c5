/*
 * Downloads an M3U playlist in the background through NetworkingM3u.getListM3u, using url, and
 * returns the M3UPlaylist to the callback; IOException leaves doInBackground uncaught.
 */
package com.branero.m3u.m3u8.core.workers.iptv

import android.content.Context

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.core.abstraction.workers.NetworkingM3u
import com.branero.m3u.m3u8.core.models.iptv.M3UPlaylist

import java.io.IOException

class GetM3UTask(
    context: Context?,
    callBack: BackgroundTaskCallBack<M3UPlaylist>?
) : BackgroundTask<M3UPlaylist>(context, callBack) {

    /**
     * Null until the caller sets it; it is handed to getListM3u as is, so assign it before the
     * task runs.
     */
    var url: String? = null

    private val networkManager: NetworkingM3u = NetworkingM3u(context)

    @Throws(IOException::class)
    override fun doInBackground(): M3UPlaylist {
        return networkManager.getListM3u(this.url)
    }
}
