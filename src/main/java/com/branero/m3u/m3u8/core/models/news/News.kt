/*
 * Holds the articles of a news answer, starting as an empty list.
 */
package com.branero.m3u.m3u8.core.models.news

class News {
    var articles: List<New> = ArrayList()
}
