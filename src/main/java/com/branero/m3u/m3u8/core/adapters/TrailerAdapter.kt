/*
 * Lists trailers in the trailer card layout by reusing CastAndCrewHolder: its name view carries
 * the trailer's name and its job view the trailer's site value, both written as they are with no
 * formatting or fallback.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.CastAndCrewHolder
import com.branero.m3u.m3u8.core.models.themoviedb.Trailer

class TrailerAdapter(context: Context, dataSet: MutableList<Trailer>)
    : CollectionAdapter<Trailer, CastAndCrewHolder>(context, dataSet) {

    override fun createHolder(cardView: View, viewType: Int): CastAndCrewHolder = CastAndCrewHolder(cardView)

    override fun bindHolder(item: Trailer, holder: CastAndCrewHolder, position: Int) {
        holder.name.text = item.name
        holder.job.text = item.site
    }

    override fun getCardViewResource(): Int = R.layout.cardview_trailer_items
}
