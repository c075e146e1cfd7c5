/*
 * Gson-mapped advertising entry whose fields all stay null when their JSON keys are absent.
 */
package com.lanlalor.framework.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Advertising : Serializable {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("type")
    var type: Int? = null

    @SerializedName("active")
    var active: Int? = null
}
