package com.branero.m3u.m3u8.core.models.iptv

/** One playlist entry: the title after the #EXTINF comma, its tvg-logo and the url line. */
class M3U {
    var name: String? = null

    var icon: String? = null

    var url: String? = null
}
