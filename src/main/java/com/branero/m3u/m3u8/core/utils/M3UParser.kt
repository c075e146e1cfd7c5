package com.branero.m3u.m3u8.core.utils

import com.branero.m3u.m3u8.core.models.iptv.M3U
import com.branero.m3u.m3u8.core.models.iptv.M3UPlaylist
import java.io.InputStream

/**
 * Extended M3U/M3U8 playlists: an #EXTINF line names the next entry (the text after its first comma
 * that stands outside a quoted attribute value) and gives its tvg-logo; the next non-comment line is
 * the entry's url. Blank lines and other # lines are skipped; a url without #EXTINF is named by its url.
 */
object M3UParser {
    private val LOGO = Regex("tvg-logo=\"([^\"]*)\"", RegexOption.IGNORE_CASE)
    private val NAME = Regex("^#EXTINF(?:[^,\"]|\"[^\"]*\")*,(.*)$", RegexOption.IGNORE_CASE)

    fun parseFile(input: InputStream): M3UPlaylist {
        val playlist = M3UPlaylist()
        var entry: M3U? = null
        input.bufferedReader().useLines { lines ->
            for (raw in lines) {
                val line = raw.removePrefix("\uFEFF").trim()
                when {
                    line.isEmpty() -> {}
                    line.startsWith("#EXTINF", ignoreCase = true) -> entry = M3U().apply {
                        name = NAME.find(line)?.groupValues?.get(1)?.trim()?.ifEmpty { null }
                        icon = LOGO.find(line)?.groupValues?.get(1)?.ifEmpty { null }
                    }
                    line.startsWith("#") -> {}
                    else -> {
                        val item = entry ?: M3U()
                        item.url = line
                        if (item.name == null) item.name = line
                        playlist.playlistItems!!.add(item)
                        entry = null
                    }
                }
            }
        }
        return playlist
    }
}
