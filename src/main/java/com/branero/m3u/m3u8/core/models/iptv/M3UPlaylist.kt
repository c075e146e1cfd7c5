/*
 * The entries M3UParser reads from a playlist, kept in file order.
 */
package com.branero.m3u.m3u8.core.models.iptv

class M3UPlaylist {
    var playlistItems: MutableList<M3U>? = ArrayList()
}
