/*
 * Binds each Links entry to the movie home card using only its name, so the card's movie-only
 * parts are blanked.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.Links

class LinksAdapter(context: Context?, dataSet: List<Links>?) : CollectionAdapter<Links, MovieHolder>(context, dataSet) {
    override fun createHolder(cardView: View, viewType: Int): MovieHolder {
        return MovieHolder(cardView)
    }

    override fun bindHolder(item: Links?, holder: MovieHolder?, position: Int) {
        holder!!.title!!.text = item!!.name
        // A link has no date, comment count or viewer count, so the date is emptied and both
        // counters are hidden.
        holder.comments!!.text = "0"
        holder.date!!.text = ""
        holder.comments!!.visibility = View.GONE
        holder.viewer!!.visibility = View.GONE
    }

    override fun getCardViewResource(): Int {
        return R.layout.cardview_movie_home_items
    }

}
