/*
 * Gson model that holds a package name read from the key package_app.
 */
package com.branero.m3u.m3u8.core.models

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class PackageUpdate: Serializable {
    @SerializedName("package_app")
    var packageApp:String? = null
}
