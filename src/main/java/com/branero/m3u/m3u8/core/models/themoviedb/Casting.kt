/*
 * The cast members of a movie, starting as an empty list.
 */
package com.branero.m3u.m3u8.core.models.themoviedb

class Casting {
    var cast: List<Cast> = ArrayList()
}
