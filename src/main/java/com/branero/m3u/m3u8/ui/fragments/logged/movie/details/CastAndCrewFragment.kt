package com.branero.m3u.m3u8.ui.fragments.logged.movie.details

import android.os.Bundle
import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.CastAdapter
import com.branero.m3u.m3u8.core.models.Movie
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

class CastAndCrewFragment : BaseFragment() {
    private val TAG = "CastAndCrewFragment"
    private var movie: Movie? = null
    private var itemsCast: DiscreteScrollView? = null
    private var adapterCast: CastAdapter? = null

    fun setMovie(movie: Movie?) {
        this.movie = movie
    }

    /**
     * Needs a movie whose casting is set and an attached parent activity before the view is built;
     * each of the !! calls throws otherwise.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        itemsCast = findViewById(R.id.cast) as DiscreteScrollView
        itemsCast?.apply {
            // The fragment's parent activity, not the view's parent.
            adapterCast = CastAdapter(this@CastAndCrewFragment.parent!!, movie!!.casting!!.cast)
            adapter = adapterCast!!
            // The centred item shows at full size and the others shrink to 80% of it.
            setItemTransformer(
                ScaleTransformer.Builder()
                    .setMinScale(0.8f)
                    .build()
            )
        }
    }

    override fun getLayoutResource(): Int = R.layout.fragment_details_cast_and_crew

    companion object {
        /**
         * The movie is kept in a field rather than a Bundle, and the fragment reads it only when
         * its view is built.
         */
        fun newInstance(movie: Movie?): CastAndCrewFragment {
            val frag = CastAndCrewFragment()
            frag.setMovie(movie)
            return frag
        }
    }
}
