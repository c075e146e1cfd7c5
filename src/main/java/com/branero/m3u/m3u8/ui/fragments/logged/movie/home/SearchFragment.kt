/*
 * Shows a two-column grid of movies, loaded one page at a time by one of three background tasks
 * chosen by a chip or by a search query. onRefresh starts a task with the current pagination and
 * querySearch, and the task answers through one of the runOnUIThread callbacks. The success
 * callback advances pagination and appends to or replaces dataSet, and scrolling near the end
 * calls onRefresh again for the next page. The chip, search submit, search close and menu collapse
 * handlers each clear dataSet, set pagination to 1 and call onRefresh. Tapping a movie shows an
 * interstitial ad first when one is loaded, then opens the details screen.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.movie.home

import android.graphics.Color
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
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
import com.branero.m3u.m3u8.core.adapters.MoviesAdapter
import com.branero.m3u.m3u8.core.enums.TypeRequest
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.Movie
import com.branero.m3u.m3u8.core.models.Movies
import com.branero.m3u.m3u8.core.workers.movies.GetMoviesPopulateTask
import com.branero.m3u.m3u8.core.workers.movies.GetMoviesRecentsTask
import com.branero.m3u.m3u8.core.workers.movies.GetMoviesTask
import com.branero.m3u.m3u8.ui.activities.DetailsActivity
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

import fisk.chipcloud.ChipCloud
import fisk.chipcloud.ChipCloudConfig
import fisk.chipcloud.ChipListener

class SearchFragment : BaseFragment(), BackgroundTaskCallBack<Movies>, View.OnClickListener, ChipListener, AdapterScrollCallBack, CollectionAdapter.OnItemClickListener<Movie, MovieHolder>, MenuItem.OnActionExpandListener, OnSearchViewListener, SwipeRefreshLayout.OnRefreshListener {
    
    companion object {
        
        /**
         * The type is stored before the view exists, so getCheckCurrent and the first onRefresh in
         * onCreateView both use it; a null type behaves as RECENTS.
         */
        fun newInstance(typeRequest: TypeRequest): SearchFragment {
            val fragment = SearchFragment()
            fragment.setTypeRequest(typeRequest)
            return fragment
        }
        
    }
    
    private val TAG: String = "SearchFragment"
    private var items: RecyclerView? = null
    private var pullRefresh: SwipeRefreshLayout? = null
    /**
     * The adapter is built over this list, and every change to it is followed by changeDataSet.
     */
    private val dataSet = ArrayList<Movie>()
    private var adapter: MoviesAdapter? = null
    private var chipCloud: ChipCloud? = null
    private var interstitialAdmob: InterstitialAd? = null
    
    /**
     * Next page number to request. It starts at 1 and goes up by one for each non-null result,
     * empty ones included, so after the first page arrives it is 2.
     */
    private var pagination = 1
    private var typeRequest: TypeRequest? = null
    private var searchView: MaterialSearchView? = null
    /**
     * An empty query means browsing by the chip's type; a non-empty one is sent to the general
     * task.
     */
    private var querySearch = ""
    /**
     * True while a task is in flight; it is only changed through setRefreshing.
     */
    private var isRefresh = false
    /**
     * Set when a search reset (page 1) comes while a request is in flight: that request's result
     * no longer fits the list.
     */
    private var stale = false
    
    /**
     * The search view is looked up in the parent rather than in this fragment's layout. onRefresh
     * comes last, so the first page is requested only after the adapter and its listeners are set
     * up.
     */
    override fun onCreateView(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        items = findViewById(R.id.items) as RecyclerView
        searchView = parent.findViewById(R.id.search) as MaterialSearchView
        pullRefresh = findViewById(R.id.pullRefresh) as SwipeRefreshLayout?
        searchView?.setOnSearchViewListener(this)
        pullRefresh?.setOnRefreshListener(this)
        interstitialAdmob = InterstitialAd(parent)
        interstitialAdmob!!.adUnitId = getString(R.string.admob_interstitial_id)
        // The first ad is requested up front so it may already be loaded when a movie is first
        // tapped.
        interstitialAdmob!!.loadAd(AdRequest.Builder().build())
        val config = ChipCloudConfig().selectMode(ChipCloud.SelectMode.single)
                .checkedChipColor(Color.parseColor("#e3615f"))
                .checkedTextColor(Color.parseColor("#ffffff"))
                .uncheckedChipColor(Color.parseColor("#ffffff"))
                .uncheckedTextColor(Color.parseColor("#060608"))
        val group = findViewById(R.id.flexbox) as FlexboxLayout
        chipCloud = ChipCloud(parent, group, config)
        chipCloud!!.addChip(getString(R.string.most_recent))
        chipCloud!!.addChip(getString(R.string.most_populer))
        chipCloud!!.addChip(getString(R.string.general))
        // The listener is registered only after this initial check, so selecting the starting chip
        // cannot reach chipCheckedChange and trigger a reset and reload.
        chipCloud!!.setChecked(getCheckCurrent())
        chipCloud!!.setListener(this)
        if (items != null) {
            adapter = MoviesAdapter(context!!, dataSet)
            adapter!!.setLayout(R.layout.cardview_movie_search_items)
            items!!.setHasFixedSize(true)
            // Two columns, matching the search card layout set on the adapter.
            items!!.layoutManager = GridLayoutManager(context, 2)
            items!!.adapter = adapter
            adapter!!.setScrollListener(this)
            adapter!!.setOnItemClickListener(this)
        }
        onRefresh()
    }
    
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    
    override fun onPrepareOptionsMenu(menu: Menu?) {
        // Binds the toolbar search item to the search view and sets the hint only if the text
        // field is found.
        val item = menu!!.findItem(R.id.actionSearch)
        if (searchView != null) {
            searchView!!.setMenuItem(item)
            val view = searchView!!.findViewById<TextView>(R.id.ed_search_text)
            if (view != null) {
                view.hint = getString(R.string.search)
            }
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
    
    /**
     * Maps the type to a chip index in the order the chips were added: POPULER is 1, GENERAL is 2,
     * and RECENTS or null is 0. This is the reverse of the mapping in chipCheckedChange.
     */
    private fun getCheckCurrent(): Int {
        if (typeRequest === TypeRequest.POPULER) {
            return 1
        } else if (typeRequest === TypeRequest.GENERAL) {
            return 2
        }
        return 0
    }
    
    fun setTypeRequest(typeRequest: TypeRequest) {
        this.typeRequest = typeRequest
    }
    
    private fun loadInformationRecents() {
        // The three loaders differ only in the task class. Each passes this fragment as the
        // callback, along with the pagination and query current at call time.
        val task = GetMoviesRecentsTask(context!!, this)
        task.setPagination(pagination)
        task.setQuery(querySearch)
        task.execute()
    }
    
    private fun loadInformationMorePopules() {
        val task = GetMoviesPopulateTask(context!!, this)
        task.setPagination(pagination)
        task.setQuery(querySearch)
        task.execute()
    }
    
    private fun loadInformationGeneral() {
        val task = GetMoviesTask(context!!, this)
        task.setPagination(pagination)
        task.setQuery(querySearch)
        task.execute()
    }
    
    /**
     * A non-empty query always goes through the general task, whatever chip is selected. The chip
     * type applies only when browsing without a query. Only one request runs at a time; a search
     * or chip made meanwhile is loaded once the stale result arrives.
     */
    override fun onRefresh() {
        // A call made while a request is in flight is never queued. With pagination above 1 (a
        // scroll, for example at page 3) it is simply dropped; a reset at page 1 is remembered
        // through stale.
        if (isRefresh) {
            if (pagination == 1) stale = true
            return
        }
        // The flag is set before the task starts, so any call that arrives before the result is
        // caught by the guard above.
        setRefreshing(true)
        if (querySearch.length == 0) {
            when (typeRequest) {
                TypeRequest.RECENTS -> loadInformationRecents()
                TypeRequest.POPULER -> loadInformationMorePopules()
                TypeRequest.GENERAL -> loadInformationGeneral()
                else -> {
                    loadInformationRecents()
                }
            }
        } else {
            loadInformationGeneral()
        }
    }
    
    override fun runOnUIThread(result: Movies?) {
        if (isAdded && !isDetached) {
            // The spinner and flag are cleared before the stale check, because otherwise the
            // onRefresh issued there would still see isRefresh as true and return at once.
            setRefreshing(false)
            // A result asked for before a search reset is dropped, and the new first page asked for.
            if (stale) { stale = false; onRefresh(); return }
            if (result != null) {
                // Advanced before the list is updated. For a search, the first result turns
                // pagination from 1 to 2, which is what the check below relies on to replace
                // rather than append.
                pagination++
                if (result.results.size > 0) {
                    if (querySearch.length > 0) {
                        // first page of a search replaces the current list
                        if (pagination == 2) {
                            dataSet.clear()
                            dataSet.addAll(result.results)
                            adapter!!.changeDataSet(dataSet)
                        } else {
                            dataSet.addAll(result.results)
                            adapter!!.changeDataSet(dataSet)
                        }
                    } else {
                        // When browsing, the reset handlers have already cleared the list, so
                        // appending is enough for the first page as well.
                        dataSet.addAll(result.results)
                        adapter!!.changeDataSet(dataSet)
                    }
                }
            }
        }
        
    }
    
    override fun runOnUIThread(e: Exception) {
        if (isAdded && !isDetached) {
            // No page is counted on failure, so the next scroll or refresh asks for the same page
            // again. Only internet errors are logged; other exceptions only stop the spinner.
            setRefreshing(false)
            // A result asked for before a search reset is dropped, and the new first page asked for.
            if (stale) { stale = false; onRefresh(); return }
            if (e is InternetAccessException) {
                CommonLogger.log(TAG, "internet error", LogType.WARNING)
            }
        }
    }
    
    /**
     * This needs the layout to contain the pullRefresh view, or it throws. The flag and the spinner
     * are set together.
     */
    private fun setRefreshing(refresh: Boolean) {
        // The flag and the spinner are changed together, so the guard in onRefresh and what the
        // user sees stay in step.
        isRefresh = refresh
        pullRefresh!!.isRefreshing = refresh
    }
    
    override fun onClick(view: View) {
    
    }
    
    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_recents
    }
    
    override fun onScrollEnded(position: Int) {
        if (isAdded && !isDetached) {
            // Exact equality means only one position triggers the next page. For example, with 20
            // items it fires at position 15; if a request is in flight at that moment, the call is
            // dropped by onRefresh.
            if (dataSet.size - 5 == position) {
                onRefresh()
            }
        }
    }
    
    /**
     * In single select mode, unchecking the previous chip also calls this with checked false. That
     * call is ignored so only the newly checked chip resets and reloads.
     */
    override fun chipCheckedChange(index: Int, checked: Boolean, userClick: Boolean) {
        // Logs every chip change, including the unchecked ones ignored below.
        CommonLogger.log(TAG, "VALOR: " + index + " value2: " + checked, LogType.WARNING)
        if (!checked) return
        // Any other index leaves the type unchanged but still goes through the reset below.
        when (index) {
            0 -> typeRequest = TypeRequest.RECENTS
            1 -> typeRequest = TypeRequest.POPULER
            2 -> typeRequest = TypeRequest.GENERAL
        }
        dataSet.clear()
        // Choosing a chip ends any active search, so the list shows plain browsing for the new
        // type.
        searchView!!.closeSearch()
        querySearch = ""
        adapter!!.changeDataSet(dataSet)
        // Setting page 1 before onRefresh is what lets a request still in flight be marked stale
        // and its result discarded.
        pagination = 1
        onRefresh()
    }
    
    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        return true
    }
    
    override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
        // Collapsing the search item resets the list to plain browsing with the current chip type.
        if (item!!.itemId == R.id.actionSearch) {
            pagination = 1
            dataSet.clear()
            adapter!!.changeDataSet(dataSet)
            querySearch = ""
            onRefresh()
        }
        return true
    }
    
    override fun onItemClick(item: Movie?, holder: MovieHolder?, position: Int) {
        // A movie whose title equals "Title Movie" ignores taps; any other movie goes on to the ad
        // and details flow.
        if(!item!!.title.equals("Title Movie")) {
            loadInterstitial(item)
        }
    }
    
    private fun loadInterstitial(item: Movie) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)
        // When an ad is ready, details open only after it is closed. Until then the listener holds
        // the tapped movie.
        if (interstitialAdmob!!.isLoaded) {
            interstitialAdmob!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    // The listener is cleared and a new ad requested, so a later tap gets a fresh
                    // ad rather than this closed one.
                    interstitialAdmob!!.adListener = null
                    interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
                    DetailsActivity.open(parent, item)
                    super.onAdClosed()
                }
            }
            interstitialAdmob!!.show()
        } else {
            // Without a loaded ad, details open at once.
            CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
            DetailsActivity.open(parent, item)
        }
    }
    
    override fun onQueryTextSubmit(query: String?): Boolean {
        // An empty submission changes nothing; any other query replaces the list, starting again
        // at page 1.
        if (query!!.length > 0) {
            pagination = 1
            dataSet.clear()
            adapter!!.changeDataSet(dataSet)
            querySearch = query
            onRefresh()
        }
        return true
    }
    
    override fun onSearchViewClosed() {
        // Closing the search returns to browsing by the selected chip's type, with the same reset
        // as a menu collapse.
        pagination = 1
        dataSet.clear()
        adapter!!.changeDataSet(dataSet)
        querySearch = ""
        onRefresh()
    }
    
    override fun onSearchViewShown() {
    
    }
    
    /**
     * Typing alone loads nothing; a query is only applied on submit.
     */
    override fun onQueryTextChange(newText: String?) {
    
    }
    
}
