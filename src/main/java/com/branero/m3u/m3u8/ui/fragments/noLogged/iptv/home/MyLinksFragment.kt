/*
 * Shows the user's saved Links in a two-column grid loaded from the app's box store, with
 * pull-to-refresh, an empty-state view, add and explore buttons, and, only when hosted by
 * MoreLinkActivity, a search box that filters by name. onCreateView wires the views and listeners
 * and starts loading an interstitial ad. onResume calls onRefresh, which reloads the whole list
 * through loadInfoBd. dataSet keeps the full loaded list, while search results go to the adapter
 * as a separate list, so closing search can restore everything. Tapping an item shows the
 * interstitial if one is ready and opens DetailsLinksActivity when it closes; otherwise the
 * details open at once.
 */
package com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home

import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.LinearLayout

import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.fragments.BaseFragment
import com.lanlalor.framework.views.TextView
import com.claudiodegio.msv.MaterialSearchView
import com.claudiodegio.msv.OnSearchViewListener
import com.lanlalor.framework.adapters.CollectionAdapter
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.adapters.MyLinksAdapter
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.ui.activities.AddLinkActivity
import com.branero.m3u.m3u8.ui.activities.DetailsLinksActivity
import com.branero.m3u.m3u8.ui.activities.MoreLinkActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class MyLinksFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener, CollectionAdapter.OnItemClickListener<Links, MovieHolder>,
    OnSearchViewListener {

    private val TAG = "MyLinksFragment"

    private var adapter: MyLinksAdapter? = null
    private var pullRefresh: SwipeRefreshLayout? = null
    private var items: RecyclerView? = null
    private var dataSet: MutableList<Links> = mutableListOf()
    /**
     * Guards onRefresh against re-entry while a load is running; setRefresh keeps it in step with
     * the spinner.
     */
    private var isRefresh: Boolean = false
    private var emptyView: LinearLayout? = null
    private var addLinks: FloatingActionButton? = null
    private var explore: TextView? = null
    private var searchView: MaterialSearchView? = null
    /**
     * Last non-empty search text; filter matches names against it, and closing search resets it to
     * empty.
     */
    private var query: String = ""

    private var interstitialAdmob: InterstitialAd? = null

    companion object {
        fun newInstance() = MyLinksFragment()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_no_logged_iptv
    }

    override fun onCreateView(savedInstanceState: Bundle?) {

        setHasOptionsMenu(true)

        pullRefresh = findViewById(R.id.pullRefresh) as SwipeRefreshLayout
        items = findViewById(R.id.items) as RecyclerView
        emptyView = findViewById(R.id.emptyView) as LinearLayout
        addLinks = findViewById(R.id.addLinks) as FloatingActionButton
        explore = findViewById(R.id.explore) as TextView

        // Search is wired only under MoreLinkActivity; in any other host searchView stays null and
        // the search menu is never inflated.
        if (parent is MoreLinkActivity) {
            searchView = parent.findViewById(R.id.search) as MaterialSearchView
            searchView?.setOnSearchViewListener(this)
        }

        // The ad is requested early so it may be ready by the first tap; loadInterstitial opens
        // the details directly when it isn't.
        interstitialAdmob = InterstitialAd(parent)
        interstitialAdmob!!.adUnitId = getString(R.string.admob_interstitial_id)
        interstitialAdmob!!.loadAd(AdRequest.Builder().build())

        if (items != null) {
            // The adapter exists only if the grid was found; loadInfoBd and the search callbacks
            // dereference it with !!, so they depend on this branch having run.
            adapter = MyLinksAdapter(parent, dataSet, null)
            items!!.setHasFixedSize(true)
            items!!.layoutManager = GridLayoutManager(parent, 2, GridLayoutManager.VERTICAL, false)
            items!!.adapter = adapter
            adapter!!.setOnItemClickListener(this)
        }

        pullRefresh?.setColorSchemeColors(
            ContextCompat.getColor(parent!!, R.color.bg_red_b71b19),
            ContextCompat.getColor(parent!!, R.color.bg_red_b71b19),
            ContextCompat.getColor(parent!!, R.color.bg_red_b71b19)
        )
        pullRefresh?.setOnRefreshListener(this)

        addLinks?.setOnClickListener(this)
        explore?.let {
            it.setOnClickListener(this)
            it.setCompoundDrawablesWithIntrinsicBounds(
                null, null,
                AppCompatResources.getDrawable(parent, R.drawable.ic_arrow_right_white), null
            )

        }
    }

    /**
     * Reloading on every resume makes the grid reflect the store each time the fragment comes back
     * to the foreground.
     */
    override fun onResume() {
        onRefresh()
        if (parent != null && parent is MoreLinkActivity) {
            setTitle(getString(R.string.my_links))
            parent.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            parent.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        super.onResume()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        if (parent is MoreLinkActivity) inflater!!.inflate(R.menu.menu_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        if (parent is MoreLinkActivity) {
            val item = menu!!.findItem(R.id.actionSearch)
            if (searchView != null) {
                searchView!!.setMenuItem(item)
                val searchTextView = searchView!!.findViewById(R.id.ed_search_text) as android.widget.TextView?
                searchTextView?.hint = getString(R.string.search)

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
                // Reachable only through the search menu item, which is inflated only under
                // MoreLinkActivity, the same case in which searchView is set.
                searchView!!.showSearch(true)
            }
            else -> {
            }
        }

        // The item is passed to the base class whether or not it was handled here.
        return super.onOptionsItemSelected(item)
    }

    override fun onRefresh() {
        // loadInfoBd runs synchronously and clears the flag before returning, so this mainly drops
        // a swipe that arrives during that run.
        if (isRefresh) {
            return
        }

        setRefresh(true)

        loadInfoBd()
    }

    private fun loadInfoBd() {
        // Pushing the cleared list blanks the grid first; dataSet is then replaced by a new list
        // from the store rather than refilled.
        dataSet.clear()
        adapter!!.changeDataSet(dataSet)
        // An empty box yields a fresh empty mutable list; otherwise the box's full contents become
        // dataSet.
        dataSet =
            if ((parent.application as Applications).boxStore!!.boxFor(Links::class.java).all.size == 0)
                mutableListOf()
            else
                (parent.application as Applications).boxStore!!.boxFor(Links::class.java).all
        adapter!!.changeDataSet(dataSet)

        // For example, 0 stored links fade the empty view in, and 3 stored links hide it.
        showEmptyView(dataSet.size == 0 || adapter == null)

        setRefresh(false)
    }

    private fun setRefresh(isRefresh: Boolean) {
        this.isRefresh = isRefresh
        pullRefresh!!.isRefreshing = isRefresh
    }

    private fun showEmptyView(show: Boolean) {
        // Returns early only when the fragment is both not added and detached; otherwise it goes
        // on as long as the view and host exist.
        if (!isAdded && isDetached) return
        if (emptyView != null && parent != null) {
            val animation = AnimationUtils.loadAnimation(
                parent,
                if (show) android.R.anim.fade_in else android.R.anim.fade_out
            )

            // Fade-out runs only if the view is visible, so repeated hides with a non-empty list
            // don't replay the animation on an already hidden view.
            if (show) {
                emptyView!!.animation = animation
                emptyView!!.visibility = View.VISIBLE
            } else if (emptyView!!.visibility == View.VISIBLE) {
                emptyView!!.animation = animation
                emptyView!!.visibility = View.GONE
            }
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.addLinks -> {
                AddLinkActivity.open(parent)
            }

            R.id.explore -> {
                MoreLinkActivity.open(parent, false)
            }
        }
    }

    /**
     * If an ad is loaded, the listener that opens the details is attached before show(). Otherwise
     * the details open immediately. Both paths use item!!, so item must be non-null.
     */
    private fun loadInterstitial(item: Links?) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)

        if (interstitialAdmob!!.isLoaded) {
            interstitialAdmob!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    // A new ad is requested before navigating so that one can be ready for the
                    // next tap.
                    interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    DetailsLinksActivity.open(parent, item!!)
                    super.onAdClosed()
                }
            }

            interstitialAdmob!!.show()
        } else {
            DetailsLinksActivity.open(parent, item!!)
        }
    }

    override fun onItemClick(item: Links?, holder: MovieHolder?, position: Int) {
        loadInterstitial(item)
    }

    override fun onSearchViewShown() {}

    /**
     * Handing back the full dataSet undoes any filter applied while searching.
     */
    override fun onSearchViewClosed() {
        query = ""

        adapter!!.changeDataSet(dataSet)
    }

    override fun onQueryTextSubmit(s: String?): Boolean {
        // Submit is reported as handled with no action; filtering happens only on text change.
        return true
    }

    override fun onQueryTextChange(s: String) {
        // Empty text is ignored, so clearing the box keeps the last filtered results until search
        // is closed.
        if (s.isNotEmpty()) {
            query = s
            filter()
        }
    }

    /**
     * Case-insensitive substring match on name: the query "new" keeps "News HD" and "Brand New".
     * An entry whose check throws, such as one with a null name hitting !!, is logged and skipped
     * instead of stopping the loop. Results go into a new list, so dataSet stays intact.
     */
    private fun filter() {
        val filtered: MutableList<Links> = mutableListOf()
        for (i in dataSet.indices) {
            try {

                if (dataSet[i].name!!.toString().toLowerCase()
                        .contains(query.toLowerCase())
                ) {

                    filtered.add(dataSet[i])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        adapter!!.changeDataSet(filtered)
    }
}
