/*
 * Loads an M3U playlist in the background through NetworkingM3u.getListM3uLocale, using url, and
 * returns the M3UPlaylist to the callback; a FileNotFoundException leaves doInBackground uncaught.
 */
package com.branero.m3u.m3u8.core.workers.iptv

import android.content.Context

import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.core.abstraction.workers.NetworkingM3u
import com.branero.m3u.m3u8.core.models.iptv.M3UPlaylist

import java.io.FileNotFoundException

class GetM3ULocaleTask(
    context: Context?,
    callBack: BackgroundTaskCallBack<M3UPlaylist>?
) : BackgroundTask<M3UPlaylist>(context, callBack) {

    var url: String? = null

    /**
     * This task's own NetworkingM3u, built from the same context, handles the request.
     */
    private val networkManager: NetworkingM3u = NetworkingM3u(context)

    @Throws(FileNotFoundException::class)
    override fun doInBackground(): M3UPlaylist {
        return networkManager.getListM3uLocale(this.url)
    }
}
