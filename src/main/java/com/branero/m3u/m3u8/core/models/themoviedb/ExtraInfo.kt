package com.branero.m3u.m3u8.core.models.themoviedb

/** What the movie database adds to a movie of the catalogue: its cast and its videos. */
class ExtraInfo {
    var cast: List<Cast> = ArrayList()

    var video: MutableList<Trailer> = ArrayList()
}
