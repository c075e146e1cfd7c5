/*
 * Lists video entries as numbered options in the trailer card layout, reusing CastAndCrewHolder;
 * the text comes from each row's position and the fixed word video, never from the string items.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.CastAndCrewHolder

class VideosAdapter(context: Context, dataSet: MutableList<String>)
    : CollectionAdapter<String, CastAndCrewHolder>(context, dataSet) {

    override fun createHolder(cardView: View, viewType: Int): CastAndCrewHolder = CastAndCrewHolder(cardView)

    override fun bindHolder(item: String, holder: CastAndCrewHolder, position: Int) {
        // The label is 1-based: position 0 is formatted into options_number as 1, and position 4
        // as 5.
        holder.name.text = context.getString(R.string.options_number, position + 1)
        holder.job.text = "video"
    }

    override fun getCardViewResource(): Int = R.layout.cardview_trailer_items
}
