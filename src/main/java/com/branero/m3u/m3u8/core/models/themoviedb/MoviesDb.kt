package com.branero.m3u.m3u8.core.models.themoviedb

/** The movie database's search answer; only the matches are read. */
class MoviesDb {
    var results: List<MovieDb> = ArrayList()
}
