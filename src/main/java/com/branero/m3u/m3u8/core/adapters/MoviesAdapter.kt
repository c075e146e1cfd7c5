/*
 * Shows a mutable list of Movie entries in cards whose layout setLayout can switch, and removes a
 * movie from both the application's box store and the list when its favorites button is tapped.
 * bindHolder fills the card and tags the favorite button with the bound movie, and onClick reads
 * that tag back to learn which movie to remove. Items flagged as ads get their movie view hidden
 * and nothing else bound.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.Movie
import com.branero.m3u.m3u8.core.utils.DateUtil
import com.squareup.picasso.Picasso

import java.util.Locale

class MoviesAdapter(context: Context, private val dataSet: MutableList<Movie>) : CollectionAdapter<Movie, MovieHolder>(context, dataSet), View.OnClickListener {

    private var layout = R.layout.cardview_movie_home_items

    override fun getCardViewResource(): Int {
        return layout
    }

    fun setLayout(layout: Int) {
        this.layout = layout
    }

    override fun createHolder(cardView: View, viewType: Int): MovieHolder {
        return MovieHolder(cardView)
    }

    override fun bindHolder(item: Movie, holder: MovieHolder, position: Int) {
        // Ad items hide the movie view, so a recycled card shows nothing of the movie it held.
        holder.movie?.visibility = if (item.ads) View.GONE else View.VISIBLE
        if (!item.ads) {

            holder.title!!.text = item.title
            holder.date!!.text = DateUtil.getDate(item.releaseDate, "MMMM dd, yyyy")
            holder.viewer!!.text = String.format(Locale.getDefault(), "%d", item.views)
            // Formatting with the default locale writes digits the way the user's locale does.
            holder.comments!!.text = String.format(Locale.getDefault(), "%d", 0)

            try{
                Picasso.get().load(item.poster).placeholder(R.mipmap.placeholder).error(R.mipmap.placeholder).into(holder.image)
            } catch (e: Exception){
                e.printStackTrace()
            }

            if (holder.favorite != null) {
                // Resetting the listener and tag on every bind makes a recycled button act on the
                // movie it now shows.
                holder.favorite!!.setOnClickListener(null)
                holder.favorite!!.setOnClickListener(this)
                holder.favorite!!.tag = item
            }
        }
    }

    override fun onClick(view: View?) {

        if (view == null) {
            // A null view throws at once instead of being ignored.
            throw NullPointerException()
        }

        when (view.id) {

            R.id.favorites -> {
                 // Only the view with id favorites deletes anything; the Movie comes from the tag
                 // that bindHolder set, and other ids do nothing.
                 deleteMovie(view.tag as Movie)
            }

            else -> {
            }
        }
    }

    private fun deleteMovie(data: Movie) {
        // Needs the application context to be an Applications with a non-null boxStore; otherwise
        // a cast or null exception is thrown.
        val boxStore = (context.applicationContext as Applications).boxStore!!
        boxStore.boxFor(Movie::class.java).remove(data)
        // The card goes with the stored entry.
        dataSet.remove(data)
        // The removed position is not tracked, so every card is refreshed.
        this@MoviesAdapter.notifyDataSetChanged()
    }

}
