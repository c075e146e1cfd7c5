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
        arguments = Bundle().apply { putSerializable("com.lanlalor.mobile.framework:offers", movie) }
    }

    /**
     * Needs a movie and an attached parent activity before the view is built; each of the !! calls
     * throws otherwise. A movie restored from its serialized form has no casting (it is transient),
     * so its carousel stays empty.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        movie = arguments?.getSerializable("com.lanlalor.mobile.framework:offers") as Movie?
        itemsCast = findViewById(R.id.cast) as DiscreteScrollView
        itemsCast?.apply {
            // The fragment's parent activity, not the view's parent.
            adapterCast = CastAdapter(this@CastAndCrewFragment.parent!!, movie!!.casting?.cast.orEmpty())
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
         * The movie is kept in the arguments, so a recreated fragment has it too, and the fragment
         * reads it only when its view is built.
         */
        fun newInstance(movie: Movie?): CastAndCrewFragment {
            val frag = CastAndCrewFragment()
            frag.setMovie(movie)
            return frag
        }
    }
}
