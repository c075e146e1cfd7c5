/*
 * Shows a two-column grid of TV channel links for one category, loaded page by page through
 * GetTvByCategorysTask, which reports back through the two runOnUIThread overloads. onRefresh is
 * the single entry point for loading. Pull-to-refresh, nearing the end of the list and every
 * search change all go through it, and it requests the page held in pagination with the current
 * querySearch and category. The search handlers reset pagination to 1 and clear dataSet before
 * calling onRefresh, and a successful result advances pagination. Tapping a channel shows an
 * interstitial ad if one is ready and opens the player afterwards; otherwise it opens the player
 * at once.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.tv

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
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
import com.branero.m3u.m3u8.core.adapters.MyLinksAdapter
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.core.workers.iptv.GetTvByCategorysTask
import com.branero.m3u.m3u8.ui.activities.InitActivity
import com.branero.m3u.m3u8.ui.activities.PlayerInfoActivity
import com.branero.m3u.m3u8.ui.activities.TvActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

/**
 * The fragment itself is passed as the listener to the task, the adapter, the search view and the
 * swipe layout, so all of their events land in the methods below.
 */
class TvFragment : BaseFragment(),
    BackgroundTaskCallBack<List<Links>>,
    View.OnClickListener,
    AdapterScrollCallBack,
    CollectionAdapter.OnItemClickListener<Links, MovieHolder>,
    MenuItem.OnActionExpandListener,
    OnSearchViewListener,
    SwipeRefreshLayout.OnRefreshListener {

    private val TAG = "MoreLinksFragment"
    private var isRefresh: Boolean = false
    /**
     * Set when a search reset (page 1) comes while a request is in flight: that request's result
     * no longer fits the list.
     */
    private var stale = false
    private lateinit var items: RecyclerView
    private lateinit var pullRefresh: SwipeRefreshLayout
    private lateinit var explore: TextView
    private val dataSet = ArrayList<Links>()
    private lateinit var adapter: MyLinksAdapter
    /**
     * The next page to request, starting at 1. It is advanced only when the task returns a
     * non-null result, so a failed page is asked for again on the next load.
     */
    private var pagination = 1
    private var searchView: MaterialSearchView? = null
    private lateinit var interstitialAdmob: InterstitialAd
    /**
     * An empty string means no search filter. This value is sent as the task query on every load.
     */
    private var querySearch = ""
    /**
     * Read from the arguments in onCreateView, falling back to 1 when there are no arguments.
     */
    private var category = 1

    companion object {
        fun newInstance(category: Int) : TvFragment {
            val fragment = TvFragment()
            // The key must match the one onCreateView reads, or every instance falls back to
            // category 1.
            fragment.arguments = Bundle().apply { putInt("com.lanlalor.mobile.framework:category", category) }
            return fragment
        }
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        category = arguments?.getInt("com.lanlalor.mobile.framework:category") ?: 1
        setHasOptionsMenu(true)
        items = findViewById(R.id.items) as RecyclerView
        pullRefresh = findViewById(R.id.pullRefresh) as SwipeRefreshLayout
        explore = findViewById(R.id.explore) as TextView
        // Inside TvActivity the fragment drives the search view and hides the explore link.
        // Elsewhere, explore opens TvActivity through onClick.
        if (parent is TvActivity) {
            explore.visibility = View.GONE
            searchView = parent.findViewById(R.id.search) as MaterialSearchView
            searchView?.setOnSearchViewListener(this)
        } else {
            explore.visibility = View.VISIBLE
            explore.setOnClickListener(this)
            explore.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppCompatResources.getDrawable(parent, R.drawable.ic_arrow_right_white), null)
        }
        pullRefresh.setOnRefreshListener(this)
        interstitialAdmob = InterstitialAd(parent)
        interstitialAdmob.adUnitId = getString(R.string.admob_interstitial_id)
        interstitialAdmob.loadAd(AdRequest.Builder().build())

        if (items != null) {
            // The advertising setting comes from the session when the user is logged in, otherwise
            // from InitActivity.ads.
            adapter = MyLinksAdapter(context!!, dataSet, if (securityManager.isLogged) {
                securityManager.session!!.advertising
            } else {
                InitActivity.ads
            })
            adapter.setLayout(R.layout.cardview_channel_item)
            items.setHasFixedSize(true)
            items.layoutManager = GridLayoutManager(context, 2)
            items.adapter = adapter
            adapter.setScrollListener(this)
            adapter.setOnItemClickListener(this)
        }
        // Starts loading page 1 as soon as the views are built.
        onRefresh()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (parent is TvActivity) {
            inflater!!.inflate(R.menu.menu_search, menu)
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        if (parent is TvActivity) {
            val item = menu!!.findItem(R.id.actionSearch)
            // Binds the search view to the menu item so it opens from the action bar.
            searchView?.setMenuItem(item)
            searchView?.findViewById<TextView>(R.id.ed_search_text)?.apply {
                setHint(getString(R.string.search))
            }
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> {
                dispatchKeyBack()
            }
            R.id.actionSearch -> {
                searchView!!.showSearch(true)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun loadInformationGeneral() {
        // A new task is made for each load. Its result or exception comes back through one of the
        // runOnUIThread overloads.
        val task = GetTvByCategorysTask(context!!, this)
        task.pagination = pagination
        task.query = querySearch
        task.category = category
        task.execute()
    }

    override fun onResume() {
        if (parent != null && parent is TvActivity) {
            setTitle(getString(R.string.tv_channel))
            parent.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            parent.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        super.onResume()
    }

    override fun onScrollEnded(position: Int) {
        if (isAdded && !isDetached) {
            // load the next page shortly before the end of the list
            if (dataSet.size - 8 == position) {
                onRefresh()
            }
        }
    }

    override fun runOnUIThread(result: List<Links>?) {
        if (isAdded && !isDetached) {
            // Clearing the flag first lets the onRefresh call below, or a later one, start a new
            // task.
            setRefreshing(false)
            // A result asked for before a search reset is dropped, and the new first page asked for.
            if (stale) { stale = false; onRefresh(); return }
            if (result != null) {
                // pagination is advanced even for an empty result, so pagination == 2 below means
                // the page just received was page 1.
                pagination++
                if (result.isNotEmpty()) {
                    // For a search, page 1 replaces whatever is in the list and later pages are
                    // appended. Without a search, every non-empty page is appended.
                    if (querySearch.isNotEmpty()) {
                        if (pagination == 2) {
                            dataSet.clear()
                            dataSet.addAll(result)
                            adapter.changeDataSet(dataSet)
                        } else {
                            dataSet.addAll(result)
                            adapter.changeDataSet(dataSet)
                        }
                    } else {
                        dataSet.addAll(result)
                        adapter.changeDataSet(dataSet)
                    }
                } else if (querySearch.isEmpty() && pagination == 2) {
                    dataSet.clear()
                    adapter.changeDataSet(dataSet)
                }
            }
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Empty submissions are ignored. Otherwise the list restarts from page 1 with the new
        // query.
        if (query!!.isNotEmpty()) {
            pagination = 1
            dataSet.clear()
            adapter.changeDataSet(dataSet)
            querySearch = query
            onRefresh()
        }
        return true
    }

    override fun onSearchViewClosed() {
        // Closing the search drops the filter and reloads the unfiltered list from page 1.
        pagination = 1
        dataSet.clear()
        adapter.changeDataSet(dataSet)
        querySearch = ""
        onRefresh()
    }

    override fun onSearchViewShown() {
    }

    override fun onQueryTextChange(query: String?) {
        // Each non-empty change restarts the search from page 1. If a page is still loading,
        // onRefresh marks it stale, and the new request is made once that result arrives.
        if (query!!.isNotEmpty()) {
            pagination = 1
            dataSet.clear()
            adapter.changeDataSet(dataSet)
            querySearch = query
            onRefresh()
        }
    }

    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        return true
    }

    override fun onMenuItemActionCollapse(menu: MenuItem?): Boolean {
        // Only collapsing the search item resets the list. The method returns true for every item,
        // so the collapse always goes ahead.
        if (menu!!.itemId == R.id.actionSearch) {
            pagination = 1
            dataSet.clear()
            adapter.changeDataSet(dataSet)
            querySearch = ""
            onRefresh()
        }
        return true
    }

    override fun runOnUIThread(e: Exception) {
        if (isAdded && !isDetached) {
            setRefreshing(false)
            // A result asked for before a search reset is dropped, and the new first page asked for.
            if (stale) { stale = false; onRefresh(); return }
            // Only loss of internet access is logged and other exceptions are ignored. pagination
            // is unchanged, so the same page is retried on the next load.
            if (e is InternetAccessException) {
                CommonLogger.log(TAG, "internet error", LogType.WARNING)
            }
        }
    }

    private fun setRefreshing(refresh: Boolean) {
        // Keeps the in-flight flag and the swipe spinner in step, since onRefresh relies on the
        // flag.
        isRefresh = refresh
        pullRefresh.isRefreshing = isRefresh
    }

    override fun getLayoutResource() = R.layout.fragment_home_tv

    override fun onItemClick(item: Links?, holder: MovieHolder?, position: Int) {
        loadInterstitial(item!!)
    }

    private fun loadInterstitial(item: Links) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)

        // When an ad is ready, the player opens only after the ad is closed, and a fresh ad is
        // loaded at that point for the next tap. With no ad ready, the player opens at once.
        if (interstitialAdmob.isLoaded) {

            interstitialAdmob.adListener = object : AdListener() {
                override fun onAdClosed() {
                    interstitialAdmob.loadAd(AdRequest.Builder().build())
                    CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
                    PlayerInfoActivity.open(parent, item.url!!, item.name!!)
                    super.onAdClosed()
                }
            }
            interstitialAdmob.show()
        } else {
            CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
            PlayerInfoActivity.open(parent, item.url!!, item.name!!)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.explore -> {
                // Only the explore link is registered with this listener, so only its id is
                // handled.
                TvActivity.open(parent)
            }
        }
    }

    /**
     * isRefresh doubles as the in-flight flag, so a swipe, scroll or search while a page is
     * loading is dropped rather than starting a second task; a search is loaded once the stale
     * result arrives.
     */
    override fun onRefresh() {
        if (isRefresh) {
            // Only a reset to page 1 marks the running request stale. A scroll or swipe during
            // loading is simply dropped.
            if (pagination == 1) stale = true
            return
        }
        setRefreshing(true)
        loadInformationGeneral()
    }
}
