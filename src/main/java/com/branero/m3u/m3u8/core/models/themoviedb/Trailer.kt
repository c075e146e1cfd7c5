package com.branero.m3u.m3u8.core.models.themoviedb

/** A video of a movie; site "YouTube" with its key opens in YouTube. */
class Trailer {
    var name: String? = null

    var site: String? = null

    var key: String? = null
}
