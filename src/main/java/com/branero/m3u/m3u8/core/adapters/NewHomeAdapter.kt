/*
 * Binds news items into home cards where each row is either an article or an ad slot, chosen by
 * the item's type in bindHolder. Articles show a title, a formatted publish date and an image
 * loaded through Picasso. Other rows hand the holder to loadAds, which shows the ad view and
 * requests an ad. getCardViewResource returns the layout last passed to setLayout.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.models.Advertising
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.NewsHolder
import com.branero.m3u.m3u8.core.models.news.New
import com.branero.m3u.m3u8.core.utils.DateUtil
import com.google.android.gms.ads.AdRequest
import com.squareup.picasso.Picasso

class NewHomeAdapter(context: Context?, dataSet: List<New>?, private var ads : Advertising?)
    : CollectionAdapter<New, NewsHolder>(context, dataSet) {

    private val TAG = "NewHomeAdapter"

    private var layout = R.layout.cardview_news_home_item

    override fun getCardViewResource(): Int = layout

    fun setLayout(layout : Int){
        this.layout = layout
    }

    override fun createHolder(cardView: View, viewType: Int): NewsHolder = NewsHolder(cardView)

    /**
     * Type 1 is an article. Any other type turns the row into an ad slot by hiding the news view
     * and showing the ad view; an article shows the news view and hides the ad view again.
     */
    override fun bindHolder(item: New?, holder: NewsHolder?, position: Int) {
        if (item!!.type == 1){
            holder!!.news!!.visibility = View.VISIBLE
            holder.ads!!.visibility = View.GONE
            holder.name!!.text = item.title
            // publishedAt is rendered with the pattern dd MMM yyyy: a two-digit day, a short month
            // name and a four-digit year.
            holder.createAt!!.text = DateUtil.getDate(item.publishedAt, "dd MMM yyyy")
            try {
                Picasso.get()
                        .load(item.urlToImage)
                        .fit()
                        .placeholder(R.mipmap.placeholder)
                        .error(R.mipmap.placeholder)
                        .into(holder.image)
            } catch (e : Exception){
                // A failed request is only printed, and the image view keeps whatever it showed
                // before.
                e.printStackTrace()
            }
        } else {
            holder!!.news!!.visibility = View.GONE
            loadAds(holder)
        }
    }

    /**
     * Builds a default AdRequest and loads it into the ad view each time an ad row is bound, so
     * every bind starts a fresh request.
     */
    private fun loadAds(holder: NewsHolder?) {
        holder!!.ads!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        holder.ads!!.loadAd(adRequest)
    }
}
