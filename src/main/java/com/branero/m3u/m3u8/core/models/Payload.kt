/*
 * Gson model that carries a single string id from the JSON key id.
 */
package com.branero.m3u.m3u8.core.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Payload: Serializable {
    @SerializedName("id")
    var id:String? = null
}
