/*
 * Turns a list of Links into cards for CollectionAdapter: createHolder wraps each card view in a
 * MovieHolder and bindHolder fills it from one item. Only links of type 1 get a title and a
 * Picasso-loaded image, and their comment, date and viewer views are hidden. getCardViewResource
 * returns the layout last stored through setLayout.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.models.Advertising
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.google.android.gms.ads.AdRequest
import com.squareup.picasso.Picasso

class MyLinksAdapter(context: Context?,
                     dataSet: MutableList<Links>?,
                     private var ads : Advertising?)

    : CollectionAdapter<Links, MovieHolder>(context, dataSet) {

    /**
     * Default card layout, kept until setLayout replaces it.
     */
    private var layout = R.layout.cardview_movie_search_items
    private val TAG = "MyLinksAdapter"

    override fun getCardViewResource(): Int = layout

    fun setLayout(layout : Int){
        this.layout = layout
    }

    override fun createHolder(cardView: View, viewType: Int): MovieHolder {
        return MovieHolder(cardView)

    }

    /**
     * Only items with type 1 are filled in; for any other type the card's link view is hidden, so a
     * recycled card shows nothing of the link it held.
     */
    override fun bindHolder(item: Links?, holder: MovieHolder?, position: Int) {
        holder!!.movie?.visibility = if (item!!.type == 1) View.VISIBLE else View.GONE

        if (item!!.type == 1){
            holder!!.title!!.text = item.name

            // A link card has no comments, date or viewer count, so those three views are hidden
            // each time a type 1 item binds.
            holder.comments!!.visibility = View.GONE
            holder.date!!.visibility = View.GONE
            holder.viewer!!.visibility = View.GONE

            try {
                // fit() scales the image to the view's size, and the placeholder shows both while
                // loading and when the load fails.
                Picasso.get()
                        .load(item.image)
                        .fit()
                        .placeholder(R.mipmap.placeholder)
                        .error(R.mipmap.placeholder)
                        .into(holder.image)
            } catch (e : Exception){
                // If building the request throws, the placeholder is set directly so the card does
                // not keep an image left from a previous item.
                holder.image!!.setImageResource(R.mipmap.placeholder)
                e.printStackTrace()
            }

            CommonLogger.log(TAG, "url -> ${item.url}", LogType.WARNING)

        }
    }

    private fun loadAds(holder: MovieHolder?) {
        holder!!.ads!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        holder.ads!!.loadAd(adRequest)
    }
}
