/*
 * Lists a movie's videos in a scaling carousel and opens the player when one is tapped. The movie
 * is held only in a field, set by setMovie or newInstance before the view is built. A tap passes
 * the item's string and the movie title to PlayerInfoActivity.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.movie.details

import android.os.Bundle
import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.VideosAdapter
import com.branero.m3u.m3u8.core.holders.CastAndCrewHolder
import com.branero.m3u.m3u8.core.models.Movie
import com.branero.m3u.m3u8.ui.activities.PlayerInfoActivity
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class ReproductionFragment : BaseFragment(), CollectionAdapter.OnItemClickListener<String?, CastAndCrewHolder?> {
    private val TAG = "CastAndCrewFragment"
    private var movie: Movie? = null
    private var itemsVideo: DiscreteScrollView? = null
    private var adapterVideo: VideosAdapter? = null

    fun setMovie(movie: Movie?) {
        this.movie = movie
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        itemsVideo = findViewById(R.id.cast) as DiscreteScrollView
        // With no movie the carousel gets no adapter and stays empty.
        if (itemsVideo != null && movie != null) {
            itemsVideo?.apply {
                // The fragment's parent activity, not the view's parent.
                adapterVideo = VideosAdapter(this@ReproductionFragment.parent!!, movie!!.videos)
                adapter = adapterVideo!!
                setItemTransformer(
                    ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build()
                )
                // The fragment itself listens, so taps reach onItemClick below.
                adapterVideo!!.setOnItemClickListener(this@ReproductionFragment)
            }
        }
    }

    override fun getLayoutResource(): Int {
        // Reuses the cast layout, which holds the carousel with id cast looked up above.
        return R.layout.fragment_details_cast_and_crew
    }

    override fun onItemClick(item: String?, holder: CastAndCrewHolder?, position: Int) {
        // Requires a non-null item and movie title; each !! throws otherwise.
        PlayerInfoActivity.open(parent, item!!, movie!!.title!!)
    }

    companion object {
        fun newInstance(movie: Movie?): ReproductionFragment {
            val frag = ReproductionFragment()
            frag.setMovie(movie)
            return frag
        }
    }
}
