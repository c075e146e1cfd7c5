/*
 * Holds one movie as Gson reads it from JSON, including its list of video strings and its Genres
 * entries. It is Serializable, and its two transient fields are left out when it is serialized.
 */
package com.branero.m3u.m3u8.core.models

import com.branero.m3u.m3u8.core.models.themoviedb.ExtraInfo
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Movie: Serializable {
    @SerializedName("_id")
    var idMovie:String? = null

    @SerializedName("title")
    var title:String? = null

    @SerializedName("originalTitle")
    var originalTitle:String? = null

    @SerializedName("poster")
    var poster:String? = null

    @SerializedName("average")
    var average:String? = null

    @SerializedName("createdAt")
    var createdAt:String? = null

    @SerializedName("permanLink")
    var permanLink:String? = null

    @SerializedName("overview")
    var overview:String? = null

    @SerializedName("releaseDate")
    var releaseDate:String? = null

    @SerializedName("views")
    var views:Int = 0

    /**
     * Starts as an empty list, so it stays empty unless the JSON supplies videos.
     */
    @SerializedName("videos")
    var videos:MutableList<String> = arrayListOf()

    @SerializedName("genres")
    var genres:MutableList<Genres> = arrayListOf()

    /**
     * Transient, so Java serialization of a Movie drops this extra info.
     */
    @SerializedName("casting")
    @Transient
    var casting: ExtraInfo? = null

    /**
     * Transient flag that is kept out of Gson output by default and out of serialized copies.
     */
    @Transient
    var ads:Boolean = false
}
