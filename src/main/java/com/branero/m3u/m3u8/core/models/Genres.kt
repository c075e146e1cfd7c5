/*
 * ObjectBox entity for a genre, which Gson can also fill from JSON.
 */
package com.branero.m3u.m3u8.core.models

import com.google.gson.annotations.SerializedName

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.io.Serializable

@Entity
class Genres: Serializable {
    /**
     * Key for ObjectBox; a value of 0 lets ObjectBox assign one on put.
     */
    @SerializedName("id")
    @Id
    var id:Long = 0

    /**
     * A separate id, read from the JSON key _id.
     */
    @SerializedName("_id")
    var idGenres: Int = 0

    @SerializedName("name")
    var name:String? = null

    @SerializedName("permanLink")
    var permanLink:String? = null
}
