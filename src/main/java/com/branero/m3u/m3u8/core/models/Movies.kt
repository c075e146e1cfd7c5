/*
 * Gson model for one page of movie results, together with the paging fields that come with it.
 */
package com.branero.m3u.m3u8.core.models

import com.branero.m3u.m3u8.core.enums.TypeRequest
import com.google.gson.annotations.SerializedName

import java.io.Serializable

class Movies: Serializable {
    /* ----------------------- Variables ----------------------*/
    @SerializedName("results")
    var results:MutableList<Movie> = arrayListOf()

    @SerializedName("pages")
    var pages:MutableList<Int> = arrayListOf()

    @SerializedName("totalPages")
    var totalPages:Int = 0

    @SerializedName("totalRows")
    var totalRows:Int = 0

    /**
     * Page number of these results.
     */
    @SerializedName("current")
    var current:Int = 0

    @SerializedName("limit")
    var limit:Int = 0

    /**
     * Read as given by the server; it is not computed from current.
     */
    @SerializedName("nextPage")
    var nextPage:Int = 0

    @SerializedName("hasNextPage")
    var hasNextPage:Boolean = false

    @SerializedName("hasPreviousPage")
    var hasPreviousPage:Boolean = false

    /**
     * Has no SerializedName, so Gson matches it only by the field name typeRequest.
     */
    var typeRequest: TypeRequest? = null
}
