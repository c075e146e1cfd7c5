/*
 * Binds each Cast entry to a cast-and-crew card: createHolder wraps the inflated card view, and
 * bindHolder fills the name and character text, then loads the profile image with Picasso only
 * when a profile path exists. The image address comes from formatting the host_api_movies string
 * resource with that path.
 */
package com.branero.m3u.m3u8.core.adapters

import android.content.Context
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.holders.CastAndCrewHolder
import com.branero.m3u.m3u8.core.models.themoviedb.Cast
import com.squareup.picasso.Picasso

class CastAdapter(context: Context, dataSet: List<Cast>) : CollectionAdapter<Cast, CastAndCrewHolder>(context, dataSet) {

    override fun createHolder(cardView: View, viewType: Int): CastAndCrewHolder {
        return CastAndCrewHolder(cardView)
    }

    override fun bindHolder(item: Cast, holder: CastAndCrewHolder, position: Int) {
        holder.name.text = item.name
        holder.job.text = item.character

        if (item.profilePath != null) {
            try {
                // fit() scales to the avatar's measured size, so Picasso waits until that view is
                // laid out; the placeholder shows while loading and on failure.
                Picasso.get().load(context.getString(R.string.host_api_movies, item.profilePath))
                        .fit()
                        .placeholder(R.mipmap.placeholder)
                        .error(R.mipmap.placeholder)
                        .into(holder.avatar)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    override fun getCardViewResource(): Int {
        return R.layout.cardview_cast_items
    }

}
