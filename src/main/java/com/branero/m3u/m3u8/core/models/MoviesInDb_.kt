// Stands in for the ObjectBox generator's output: the MoviesInDb properties that queries name.
package com.branero.m3u.m3u8.core.models

import io.objectbox.Property

object MoviesInDb_ {
    @JvmField
    val idMovie = Property(MoviesInDb::class.java, "idMovie")
}
