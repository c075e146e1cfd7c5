/*
 * One match of a movie search; its id is null until set.
 */
package com.branero.m3u.m3u8.core.models.themoviedb

class MovieDb {
    var id: Int? = null
}
