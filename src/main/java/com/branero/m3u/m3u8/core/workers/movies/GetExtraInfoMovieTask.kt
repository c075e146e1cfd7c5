package com.branero.m3u.m3u8.core.workers.movies

import android.content.Context
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.core.abstraction.workers.NetworkingMovies
import com.branero.m3u.m3u8.core.models.themoviedb.ExtraInfo
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

class GetExtraInfoMovieTask(context: Context,
                            callBack: BackgroundTaskCallBack<ExtraInfo>) : BackgroundTask<ExtraInfo>(context, callBack) {

    private var query: String = ""

    /**
     * The query is stored raw (NetworkingMovies URL-encodes it); if never set it stays the empty
     * string.
     */
    fun setQuery(query: String) {
        this.query = query
    }

    override fun doInBackground(): ExtraInfo {
        return NetworkingMovies(context, query).getMovie()

    }

    /**
     * Example: "star wars" becomes "star+wars". UTF-8 is always supported on the JVM, so the
     * fallback to the raw query is not expected to run.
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
