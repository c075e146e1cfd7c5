/*
 * ObjectBox entity that stores a smaller set of movie fields, which Gson can also map from JSON.
 */
package com.branero.m3u.m3u8.core.models

import com.google.gson.annotations.SerializedName

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

import java.io.Serializable

@Entity
class MoviesInDb: Serializable {
    /**
     * ObjectBox key, kept apart from the movie's own id.
     */
    @Id
    var id: Long? = null

    /**
     * Filled from the JSON key id, whereas Movie reads its id from _id.
     */
    @SerializedName("id")
    var idMovie:String? = null

    @SerializedName("title")
    var title:String? = null

    @SerializedName("poster")
    var poster:String? = null

    @SerializedName("createdAt")
    var createdAt:String? = null

    @SerializedName("permanLink")
    var permanLink:String? = null

    @SerializedName("releaseDate")
    var releaseDate:String? = null

    @SerializedName("views")
    var views:Int = 0
}
