/*
 * Shows a two-column grid of movies for one genre, loaded page by page through
 * GetMoviesByGenresTask, with a search box that filters within that genre and an interstitial ad
 * before a movie's details open. Every load goes through onRefresh, which lets one task run at a
 * time; the task answers through the two runOnUIThread callbacks, which advance pagination and add
 * the results to dataSet. Submitting a search, closing it or collapsing its menu item resets
 * pagination to 1 and clears the list before loading. A reset made while a task runs sets stale,
 * so that late result is dropped and page 1 is asked for again. Reaching five items before the end
 * of the grid asks for the next page.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.movie.category

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView

import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.callbacks.AdapterScrollCallBack
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.exceptions.InternetAccessException
import com.lanlalor.framework.fragments.BaseFragment
import com.claudiodegio.msv.MaterialSearchView
import com.claudiodegio.msv.OnSearchViewListener
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.MoviesAdapter
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.Movie
import com.branero.m3u.m3u8.core.models.Movies
import com.branero.m3u.m3u8.core.workers.movies.GetMoviesByGenresTask
import com.branero.m3u.m3u8.ui.activities.DetailsActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class CategoryFragment : BaseFragment(), BackgroundTaskCallBack<Movies>, View.OnClickListener, AdapterScrollCallBack,
        CollectionAdapter.OnItemClickListener<Movie, MovieHolder>,
        MenuItem.OnActionExpandListener, OnSearchViewListener, SwipeRefreshLayout.OnRefreshListener {

    // region VARIABLES
    private val TAG = "CategoryFragment"
    /**
     * True while a task is in flight. Only setRefreshing changes it, and onRefresh starts no new
     * task while it is set.
     */
    private var isRefresh = false
    /**
     * Set when a search reset (page 1) comes while a request is in flight: that request's result
     * no longer fits the list.
     */
    private var stale = false
    /**
     * Page asked for by the next task. It starts at 1 and grows by one on each non-null result,
     * even one with no movies.
     */
    private var pagination: Int = 1
    /**
     * Empty means no text filter. When it is not empty, runOnUIThread treats a page-1 result as a
     * replacement for the list.
     */
    private var querySearch = ""
    /**
     * This one list is handed to the adapter and changed in place. Each change is followed by
     * changeDataSet so the grid redraws.
     */
    private val dataSet: ArrayList<Movie> = ArrayList()
    private var categoryId: Int = 0

    private var pullRefresh: SwipeRefreshLayout? = null
    private var emptyView: LinearLayout? = null
    private var items: RecyclerView? = null
    private var searchView: MaterialSearchView? = null
    private var interstitialAdmob: InterstitialAd? = null
    // endregion

    // region ADAPTERS
    private var adapter: MoviesAdapter? = null
    // endregion

    companion object {
        /**
         * Keeps the category in the fragment arguments rather than a field, because onCreateView
         * reads it back from there.
         */
        fun newInstance(categoryId: Int): CategoryFragment {
            val fragment = CategoryFragment()
            fragment.setCategoryId(categoryId)
            return fragment
        }
    }

    fun setCategoryId(categoryId: Int) {
        arguments = Bundle().apply { putInt("com.lanlalor.mobile.framework:category", categoryId) }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_category
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Falls back to 0 when no arguments were set.
        categoryId = arguments?.getInt("com.lanlalor.mobile.framework:category") ?: 0
        setHasOptionsMenu(true)

        parent.hideKeyword()
        emptyView = findViewById(R.id.emptyView) as LinearLayout
        pullRefresh = findViewById(R.id.pullRefresh) as SwipeRefreshLayout
        items = findViewById(R.id.items) as RecyclerView
        // The search view is looked up in the host activity's layout, not this fragment's.
        searchView = (parent.findViewById(R.id.search) as MaterialSearchView)
        if (searchView != null) {
            searchView!!.setOnSearchViewListener(this)
        }

        //Inicalizamos admob interstitial
        interstitialAdmob = InterstitialAd(parent)
        interstitialAdmob!!.adUnitId = getString(R.string.admob_interstitial_id)
        // The ad starts loading now so it may be ready by the first click. If it is not ready,
        // loadInterstitial opens the details directly.
        interstitialAdmob!!.loadAd(AdRequest.Builder().build())

        if (items != null) {
            adapter = MoviesAdapter(context!!, dataSet)
            adapter!!.setLayout(R.layout.cardview_movie_search_items)

            items!!.setHasFixedSize(true)
            // Two columns per row.
            items!!.layoutManager = GridLayoutManager(context, 2)
            items!!.adapter = adapter

            adapter!!.setScrollListener(this)
            adapter!!.setOnItemClickListener(this)

        }
        if (pullRefresh != null) {
            pullRefresh!!.setColorSchemeColors(ContextCompat.getColor(parent, R.color.bg_red_b71b19),
                    ContextCompat.getColor(parent, R.color.bg_red_b71b19),
                    ContextCompat.getColor(parent, R.color.bg_red_b71b19))

            pullRefresh!!.setOnRefreshListener(this)
            // The first page is requested here, so without the refresh layout no initial load
            // happens.
            onRefresh()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        val item = menu!!.findItem(R.id.actionSearch)
        if (searchView != null) {
            searchView!!.setMenuItem(item)
            val view = searchView!!.findViewById<TextView>(R.id.ed_search_text)
            view?.let { it.setHint(getString(R.string.search)) }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> dispatchKeyBack()
            R.id.actionSearch -> searchView!!.showSearch(true)
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
    }

    private fun loadInformationGeneral() {
        val task = GetMoviesByGenresTask(context!!, this)
        task.setPagination(pagination)
        task.setQuery(querySearch)
        task.setGenres(categoryId)
        task.execute()
    }

    /**
     * Results that arrive after the fragment has left its activity are ignored.
     */
    override fun runOnUIThread(result: Movies?) {
        if (isAdded && !isDetached) {
            setRefreshing(false)
            // A result asked for before a search reset is dropped, and the new first page asked for.
            if (stale) { stale = false; onRefresh(); return }
            // A null result leaves pagination unchanged, so the same page is asked for again next
            // time.
            if (result != null) {
                pagination++
                if (result.results.size > 0) {
                    if (querySearch.isNotEmpty()) {
                        // Right after the increment, 2 means this was page 1. For example,
                        // submitting "abc" resets pagination to 1; when the result comes,
                        // pagination becomes 2 and the list is replaced rather than added to.
                        if (pagination == 2) {
                            dataSet.clear()
                            dataSet.addAll(result.results)
                            adapter!!.changeDataSet(dataSet)
                        } else {
                            dataSet.addAll(result.results)
                            adapter!!.changeDataSet(dataSet)
                        }
                    } else {
                        // Without a search every page is appended. After a reset, page 1 lands in
                        // a list that was already cleared.
                        dataSet.addAll(result.results)
                        adapter!!.changeDataSet(dataSet)
                    }
                }
            }
            // The empty view shows whenever the list ends up empty, including after a null or
            // empty result.
            showEmptyView(dataSet.size == 0)
        }
    }

    /**
     * On failure pagination does not advance, so the next pull or scroll retries the same page.
     * Only InternetAccessException is logged.
     */
    override fun runOnUIThread(e: Exception) {
        if (isAdded && !isDetached) {
            setRefreshing(false)
            // A result asked for before a search reset is dropped, and the new first page asked for.
            if (stale) { stale = false; onRefresh(); return }
            if (e is InternetAccessException) CommonLogger.log(TAG, "internet error", LogType.WARNING)
        }
    }

    /**
     * Keeps the in-flight flag and the spinner in step.
     */
    private fun setRefreshing(refresh: Boolean) {
        isRefresh = refresh
        pullRefresh!!.isRefreshing = refresh
    }

    override fun onScrollEnded(position: Int) {
        if (isAdded && !isDetached) {
            // Asks for more only when the reported position is exactly five before the end. For
            // example, with 20 items, position 15 triggers the next page.
            if (dataSet.size - 5 == position) {
                this.onRefresh()
            }
        }
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        return true
    }

    /**
     * Collapsing the search item resets to the unfiltered first page, the same way
     * onSearchViewClosed does.
     */
    override fun onMenuItemActionCollapse(menu: MenuItem?): Boolean {
        when (menu!!.itemId) {
            R.id.actionSearch -> {
                pagination = 1
                dataSet.clear()
                adapter!!.changeDataSet(dataSet)
                querySearch = ""
                this.onRefresh()
            }
        }
        return true
    }

    override fun onItemClick(item: Movie?, holder: MovieHolder?, position: Int) {
        // Clicks on an item whose title is exactly "Title Movie" open nothing.
        if (!item!!.title.equals("Title Movie")) {
            loadInterstitial(item)
        }
    }

    private fun loadInterstitial(item: Movie) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)
        // When an ad is ready, the details open only after the ad is closed. The listener is then
        // cleared and a fresh ad requested for the next click.
        if (interstitialAdmob!!.isLoaded) {
            interstitialAdmob!!.setAdListener(object : AdListener() {
                override fun onAdClosed() {
                    interstitialAdmob!!.setAdListener(null)
                    interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
                    DetailsActivity.open(
                        parent, item
                    )
                    super.onAdClosed()
                }
            })
            interstitialAdmob!!.show()
        } else {
            // With no ad ready, the details open at once.
            CommonLogger.log(this.TAG, "mostramos la vista de detalle", LogType.WARNING)
            DetailsActivity.open(
                parent, item
            )
        }
    }

    override fun onSearchViewShown() {}

    override fun onQueryTextSubmit(query: String?): Boolean {
        // An empty query changes nothing. Both paths return true.
        if (query!!.isNotEmpty()) {
            pagination = 1
            dataSet.clear()
            adapter!!.changeDataSet(dataSet)
            querySearch = query
            this.onRefresh()
            return true
        }
        return true
    }

    override fun onQueryTextChange(newText: String?) {}

    /**
     * Closing the search drops the filter and reloads the first unfiltered page.
     */
    override fun onSearchViewClosed() {
        pagination = 1
        dataSet.clear()
        adapter!!.changeDataSet(dataSet)
        querySearch = ""
        this.onRefresh()
    }

    /**
     * Pull-to-refresh, paging, search and first load all pass through here. Only one request runs
     * at a time; a search made meanwhile is loaded once the stale result arrives.
     */
    override fun onRefresh() {
        // While a task runs, only page-1 requests (resets) are remembered, through stale, and
        // replayed when the running task answers. Next-page requests made meanwhile are dropped.
        if (isRefresh) {
            if (pagination == 1) stale = true
            return
        }
        setRefreshing(true)
        loadInformationGeneral()
    }

    private fun showEmptyView(show: Boolean) {
        // Returns only when the fragment is both not added and detached.
        if (!isAdded && isDetached) return

        if (emptyView != null && parent != null) {
            // Fades in when showing and fades out when hiding.
            val animation = AnimationUtils.loadAnimation(parent, if (show) android.R.anim.fade_in else android.R.anim.fade_out)
            if (show) {
                emptyView!!.animation = animation
                emptyView!!.visibility = View.VISIBLE
            } else if (emptyView!!.visibility == View.VISIBLE) {
                emptyView!!.animation = animation
                emptyView!!.visibility = View.GONE
            }
        }
    }
}
