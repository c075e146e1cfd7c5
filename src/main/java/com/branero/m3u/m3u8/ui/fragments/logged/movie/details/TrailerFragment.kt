/*
 * Lists a movie's trailers in a scaling carousel and plays a tapped one on YouTube. Trailers come
 * from the movie's casting data, set through setMovie or newInstance before the view is built. A
 * tap checks the trailer's site, then tries the YouTube app and falls back to the web page.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.movie.details

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.TrailerAdapter
import com.branero.m3u.m3u8.core.holders.CastAndCrewHolder
import com.branero.m3u.m3u8.core.models.Movie
import com.branero.m3u.m3u8.core.models.themoviedb.Trailer
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class TrailerFragment : BaseFragment(), CollectionAdapter.OnItemClickListener<Trailer?, CastAndCrewHolder?> {
    private val TAG = "TrailerFragment"
    private var movie: Movie? = null
    private var itemsTrailer: DiscreteScrollView? = null
    private var adapterTrailer: TrailerAdapter? = null

    fun setMovie(movie: Movie?) {
        this.movie = movie
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        itemsTrailer = findViewById(R.id.cast) as DiscreteScrollView

        itemsTrailer?.apply {
            // Without a movie or its casting data the carousel gets no adapter and stays empty.
            if (movie != null && movie!!.casting != null) {
                // The fragment's parent activity, not the view's parent.
                adapterTrailer = TrailerAdapter(this@TrailerFragment.parent!!, movie!!.casting!!.video)
                adapter = adapterTrailer!!
                setItemTransformer(
                    ScaleTransformer.Builder()
                        .setMinScale(0.8f)
                        .build()
                )
                adapterTrailer!!.setOnItemClickListener(this@TrailerFragment)
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_details_trailer
    }

    override fun onItemClick(item: Trailer?, holder: CastAndCrewHolder?, position: Int) {
        // The match is exact and case-sensitive, so a site of "youtube" or any other site does
        // nothing.
        if (item!!.site.equals("YouTube"))
            watchYoutubeVideo(parent, item.key!!)
    }

    private fun watchYoutubeVideo(context: Context, id: String) {
        val appIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:$id"))
        val webIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("http://www.youtube.com/watch?v=$id")
        )
        // The web intent is started only when no activity handles the app scheme; it is outside
        // the try, so its own exception propagates.
        try {
            context.startActivity(appIntent)
        } catch (ex: ActivityNotFoundException) {
            context.startActivity(webIntent)
        }
    }
    companion object {
        fun newInstance(movie: Movie?): TrailerFragment {
            val frag = TrailerFragment()
            frag.setMovie(movie)
            return frag
        }
    }
}
