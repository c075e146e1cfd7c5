/*
 * Gson-mapped user session that SecurityManager stores as JSON; role and active default to 0.
 */
package com.lanlalor.framework.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class Session : Serializable {
    @SerializedName("name")
    var name: String? = null

    @SerializedName("surname")
    var surname: String? = null

    @SerializedName("role")
    var role = 0

    @SerializedName("active")
    var active = 0

    @SerializedName("email")
    var email: String? = null

    /**
     * Mapped from the JSON key provider; SecurityManager treats a non-empty value as logged in.
     */
    @SerializedName("provider")
    var providerId: String? = null

    @SerializedName("photo")
    var photo: String? = null

    @SerializedName("Advertising")
    var advertising: Advertising? = null
}
