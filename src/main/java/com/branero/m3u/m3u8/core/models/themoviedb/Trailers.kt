/*
 * The videos of one movie, a mutable list that starts empty.
 */
package com.branero.m3u.m3u8.core.models.themoviedb

class Trailers {
    var results: MutableList<Trailer> = ArrayList()
}
