package com.branero.m3u.m3u8.core.models.themoviedb

import com.google.gson.annotations.SerializedName

class Cast {
    var name: String? = null

    var character: String? = null

    /** Image path with a leading "/", formatted into the image host string. */
    @SerializedName("profile_path")
    var profilePath: String? = null
}
