package com.branero.m3u.m3u8.core.workers.movies

import android.content.Context
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import com.branero.m3u.m3u8.core.abstraction.workers.NetworkingMovies
import com.branero.m3u.m3u8.core.models.themoviedb.ExtraInfo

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
}
