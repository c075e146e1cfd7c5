/*
 * Binds MoviesInDb entries to cards, by default the favorites layout, filling the title, formatted
 * release date, view count and a zero comment count, and loading the poster with Picasso. It
 * deletes nothing itself: the caller passes a listener through onClickListener, and each card's
 * favorite button gets that listener along with the bound item as its tag, so the caller can tell
 * which entry was tapped.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.MoviesInDb
import com.branero.m3u.m3u8.core.utils.DateUtil
import com.squareup.picasso.Picasso

import java.util.Locale

class MoviesInDbAdapter(context: Context, dataSet: List<MoviesInDb>)
    : CollectionAdapter<MoviesInDb, MovieHolder>(context, dataSet) {

    private var TAG = "MoviesInDbAdapter"
    private var onClick: View.OnClickListener? = null

    private var layout = R.layout.cardview_movie_favorites_items

    override fun getCardViewResource(): Int {
        return layout
    }

    fun setLayout(layout: Int) {
        this.layout = layout
    }

    /**
     * Only cards bound after this call get the new listener; cards bound before it keep the one
     * they had, or none if it was null.
     */
    fun onClickListener(onClick: View.OnClickListener){
        this.onClick = onClick
    }

    override fun createHolder(cardView: View, viewType: Int): MovieHolder {
        return MovieHolder(cardView)
    }

    override fun bindHolder(item: MoviesInDb, holder: MovieHolder, position: Int) {
        holder.title!!.text = item.title
        holder.date!!.text = DateUtil.getDate(item.releaseDate, "MMMM dd, yyyy")
        holder.viewer!!.text = String.format(Locale.getDefault(), "%d", item.views)
        holder.comments!!.text = String.format(Locale.getDefault(), "%d", 0)

        try{
            Picasso.get().load(item.poster).placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder).into(holder.image)
        } catch (e: Exception){
            e.printStackTrace()
        }

        // Layouts without a favorite view skip this, so their cards offer no click.
        if (holder.favorite != null) {
            holder.favorite!!.setOnClickListener(null)
            holder.favorite!!.setOnClickListener(this.onClick)
            holder.favorite!!.tag = item
        }
    }
}
