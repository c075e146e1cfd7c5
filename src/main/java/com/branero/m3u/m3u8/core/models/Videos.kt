/*
 * Gson model for one video entry with a title, an id and a url.
 */
package com.branero.m3u.m3u8.core.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Videos: Serializable {
    @SerializedName("title")
    var title:String? = null

    @SerializedName("id")
    var id:Int? = 0

    /**
     * Has a non-null type and stays empty until the JSON sets url.
     */
    @SerializedName("url")
    var url:String = ""

}
