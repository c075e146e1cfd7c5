/*
 * Gson model for one rating: its value, an optional comment, the user Session and the creation
 * time.
 */
package com.branero.m3u.m3u8.core.models

import com.lanlalor.framework.models.Session
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Rating: Serializable {
    /**
     * Stays 0 when the JSON omits value.
     */
    @SerializedName("value")
    var value:Int = 0

    @SerializedName("comment")
    var comment:String? = null

    @SerializedName("user")
    var user: Session? = null

    @SerializedName("createdAt")
    var createdAt:String? = null
}
