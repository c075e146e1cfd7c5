package com.branero.m3u.m3u8.core.models.news

import java.io.Serializable

class New : Serializable {
    /** 1 is an article (the backend sends none); the news list adds type 2 items as ad slots. */
    var type: Int = 1

    var title: String? = null

    var publishedAt: String? = null

    var urlToImage: String? = null

    var url: String = ""
}
