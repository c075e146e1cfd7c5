/*
 * Loads an M3U playlist and hands the byte stream to M3UParser, either from an HTTP GET through
 * the inherited connect or from a local file path. Both methods are synchronized on the instance,
 * so one instance loads one playlist at a time.
 */
package com.branero.m3u.m3u8.core.abstraction.workers

import android.content.Context
import com.lanlalor.framework.exceptions.UnAuthorizeException
import com.lanlalor.framework.managers.NetworkManager
import com.branero.m3u.m3u8.core.models.iptv.M3UPlaylist
import com.branero.m3u.m3u8.core.utils.M3UParser
import org.apache.commons.io.IOUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.net.HttpURLConnection

/**
 * A null context fails here with NullPointerException.
 */
class NetworkingM3u(context: Context?) : NetworkManager(context!!) {
    @Throws(IOException::class)
    @Synchronized
    fun getListM3u(url: String?): M3UPlaylist {
        val response = connect("GET", url!!, null, null, null)
        // Only 200 is parsed; 401 and every other status throw UnAuthorizeException carrying the
        // error body read as UTF-8.
        when (response.responseCode) {
            HttpURLConnection.HTTP_OK -> {
                response.io?.let { return M3UParser.parseFile(it) }
                // A 200 response without a body stream ends in NullPointerException, not an empty
                // playlist.
                throw NullPointerException()
            }
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                throw UnAuthorizeException(IOUtils.toString(response.err, "utf-8"))
            }
            else -> {
                throw UnAuthorizeException(IOUtils.toString(response.err, "utf-8"))
            }
        }
    }

    @Throws(FileNotFoundException::class)
    @Synchronized
    fun getListM3uLocale(url: String?): M3UPlaylist {
        // The argument is a filesystem path, and a missing file throws FileNotFoundException.
        return M3UParser.parseFile(FileInputStream(File(url)))
    }

}
