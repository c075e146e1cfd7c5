/*
 * Binds each M3U entry to a search-style movie card: the name becomes the title, the date is
 * cleared, the comment and viewer views are hidden, and the entry's icon is loaded with Picasso,
 * using a placeholder while loading and on failure.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.M3U
import com.squareup.picasso.Picasso

class M3uAdapter(context: Context?, dataSet: List<M3U>?) : CollectionAdapter<M3U, MovieHolder>(context, dataSet) {

    private val TAG = "M3uAdapter"

    override fun createHolder(cardView: View, viewType: Int): MovieHolder {
        return MovieHolder(cardView)
    }

    override fun bindHolder(item: M3U?, holder: MovieHolder?, position: Int) {
        holder!!.title!!.text = item!!.name
        holder.comments!!.text = "0"
        holder.date!!.text = ""
        holder.comments!!.visibility = View.GONE
        holder.viewer!!.visibility = View.GONE

        // Logs the icon address at WARNING level on every bind, including rebinds of recycled
        // cards.
        CommonLogger.log(TAG,"logo => ${item.icon}", LogType.WARNING)

        // Picasso's load throws on a blank path string, so failures here are printed instead of
        // ending the bind.
        try{
            Picasso.get().load(item.icon).fit().placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder).into(holder.image)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    override fun getCardViewResource(): Int {
        return R.layout.cardview_movie_search_items
    }

}
