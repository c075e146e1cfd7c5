/*
 * Lists the favorite movies saved in the application's box store in a two-column grid, and reloads
 * them on resume and on pull-to-refresh. Tapping a card shows a progress dialog and runs
 * GetMoviesTask. The first result of that task opens DetailsActivity. Tapping a card's favorites
 * view removes that record and reloads the list. The isRefresh flag and the dataSet list are
 * shared by onRefresh, loadInfoBd and setRefresh, and each load replaces dataSet.
 */
package com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.adapters.MoviesInDbAdapter
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.Movies
import com.branero.m3u.m3u8.core.models.MoviesInDb
import com.branero.m3u.m3u8.core.views.ProgressDialog
import com.branero.m3u.m3u8.core.workers.movies.GetMoviesTask
import com.branero.m3u.m3u8.ui.activities.DetailsActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import java.util.ArrayList

/**
 * One instance acts as the pull-to-refresh listener, the adapter's item-click listener and the
 * listener for the favorites view inside each card.
 */
class FavoritiesFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, CollectionAdapter.OnItemClickListener<MoviesInDb, MovieHolder>, View.OnClickListener {

    private var pullRefresh: SwipeRefreshLayout? = null
    private var items: RecyclerView? = null
    private var emptyView: LinearLayout? = null
    private var adapter: MoviesInDbAdapter? = null
    /**
     * loadInfoBd reassigns this list rather than only filling it, so the adapter receives the new
     * reference through changeDataSet.
     */
    private var dataSet: MutableList<MoviesInDb> = ArrayList()
    /**
     * Set true by setRefresh(true) and cleared at the end of loadInfoBd, so onRefresh ignores
     * calls made while a load is marked in progress.
     */
    private var isRefresh = false

    companion object {
        fun newInstance() = FavoritiesFragment()
    }

    override fun getLayoutResource() = R.layout.fragment_home_movie_favorites

    override fun onCreateView(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        pullRefresh = findViewById(R.id.pullRefresh) as SwipeRefreshLayout
        items = findViewById(R.id.items) as RecyclerView
        emptyView = findViewById(R.id.emptyView) as LinearLayout

        interstitialAdmob = InterstitialAd(parent).apply {
            adUnitId = getString(R.string.admob_interstitial_id)
            loadAd(AdRequest.Builder().build())
        }

        items?.apply {
            // The this@ qualifier is needed because inside apply a bare adapter would mean
            // RecyclerView.adapter, not this fragment's field.
            this@FavoritiesFragment.adapter = MoviesInDbAdapter(this@FavoritiesFragment.parent, dataSet).apply {
                setLayout(R.layout.cardview_movie_favorites_items)
            }
            setHasFixedSize(true)
            layoutManager = GridLayoutManager(this@FavoritiesFragment.parent, 2, LinearLayoutManager.VERTICAL, false)
            adapter = this@FavoritiesFragment.adapter
            // Whole-card taps go to onItemClick, and taps on a card's child view go to onClick.
            this@FavoritiesFragment.adapter!!.setOnItemClickListener(this@FavoritiesFragment)
            this@FavoritiesFragment.adapter!!.onClickListener(this@FavoritiesFragment)
        }

        pullRefresh?.apply {
            setColorSchemeColors(ContextCompat.getColor(this@FavoritiesFragment.parent!!, R.color.bg_red_b71b19),
                    ContextCompat.getColor(this@FavoritiesFragment.parent!!, R.color.bg_red_b71b19),
                    ContextCompat.getColor(this@FavoritiesFragment.parent!!, R.color.bg_red_b71b19))
            setOnRefreshListener(this@FavoritiesFragment)
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                dispatchKeyBack()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    override fun onResume() {
        // Reloading before super.onResume makes the grid reflect the store each time the fragment
        // becomes visible again, such as after returning from DetailsActivity.
        onRefresh()
        super.onResume()
    }

    override fun onRefresh() {
        if (isRefresh) return

        setTitle(getString(R.string.favorite))
        if (parent != null) {
            // The back arrow set here is handled by onOptionsItemSelected, which maps
            // android.R.id.home to dispatchKeyBack.
            parent.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            parent.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }

        setRefresh(true)
        loadInfoBd()
    }

    private fun loadInfoBd() {
        // The grid is emptied first, so it shows no stale cards while the store is read.
        dataSet.clear()
        adapter!!.changeDataSet(dataSet)

        // An empty box yields a fresh ArrayList. Otherwise the box's full list becomes dataSet, so
        // three saved favorites give three cards.
        dataSet = if ((parent!!.application as Applications).boxStore!!.boxFor(MoviesInDb::class.java).all.size == 0) ArrayList()
        else (parent!!.application as Applications).boxStore!!.boxFor(MoviesInDb::class.java).all

        adapter!!.changeDataSet(dataSet)
        showEmptyView(dataSet.size == 0 || adapter == null)
        setRefresh(false)
    }

    private var interstitialAdmob: InterstitialAd? = null

    /**
     * Keeps the guard flag and the swipe spinner in the same state.
     */
    private fun setRefresh(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        pullRefresh!!.isRefreshing = isRefresh
    }

    private fun showEmptyView(show: Boolean) {
        // Returns early only when the fragment is both not added and detached.
        if (!isAdded && isDetached) return
        if (emptyView != null && parent != null) {
            val animation = AnimationUtils.loadAnimation(parent, if (show) android.R.anim.fade_in else android.R.anim.fade_out)
            if (show) {
                emptyView?.animation = animation
                emptyView?.visibility = View.VISIBLE
            } else {
                // Hiding animates only a view that is currently visible, so an already hidden
                // empty view is not faded out again.
                if (emptyView?.visibility == View.VISIBLE) {
                    emptyView?.animation = animation
                    emptyView?.visibility = View.GONE
                }
            }
        }
    }

    private var dialog: ProgressDialog? = null

    override fun onItemClick(data: MoviesInDb?, holder: MovieHolder?, position: Int) {
        loadInterstitial(data)
    }

    private fun loadInterstitial(movie: MoviesInDb?) {
        showProgress()
        // Both callbacks run on the UI thread, and both dismiss the progress dialog, whether the
        // fetch succeeds or fails.
        val task = GetMoviesTask(parent!!, object : BackgroundTaskCallBack<Movies> {
            override fun runOnUIThread(result: Movies?) {
                dismissProgress()
                // Details open only if the fragment is still attached and the result holds at
                // least one movie. Only the first movie is used.
                if (isAdded && !isDetached && result != null && result.results.size > 0)
                    DetailsActivity.open(parent!!, result.results[0])
            }

            override fun runOnUIThread(e: Exception?) {
                dismissProgress()
            }
        })
        // The fetch is keyed by the favorite's permanLink, and a null movie or link throws here.
        task.setData(1, movie!!.permanLink!!)
        task.execute()
    }

    override fun onClick(view: View?) {
        if (view!!.id == R.id.favorites) {
            // The card's tag must hold a MoviesInDb, or this cast throws ClassCastException.
            val movie = view.tag as MoviesInDb
            deleteMovie(movie)
        }
    }

    private val TAG = "FavoritiesFragment"

    private fun deleteMovie(moviesInDb: MoviesInDb) {
        // The removed movie's id is logged at warning level, then the record is removed and the
        // grid reloaded.
        CommonLogger.log(TAG, moviesInDb.idMovie, LogType.WARNING)
        (parent!!.application as Applications).boxStore!!.boxFor(MoviesInDb::class.java).remove(moviesInDb)
        onRefresh()
    }

    private fun showProgress() {
        if (!isAdded || isDetached) return

        // A dialog is created only when none exists, so repeated taps do not stack dialogs.
        if (dialog == null) {
            dialog = ProgressDialog(parent!!)
            dialog?.show()
        }
    }

    private fun dismissProgress() {
        if (!isAdded || isDetached) return

        if (dialog != null && dialog?.isShowing!!) {
            dialog?.dismiss()
            // Clearing the field lets the next showProgress create and show a new dialog.
            dialog = null
        }
    }

}
