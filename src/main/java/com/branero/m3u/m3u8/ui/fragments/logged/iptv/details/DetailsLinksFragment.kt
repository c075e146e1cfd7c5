/*
 * Shows the playlist of one Links entry as a two-column grid, lets the user filter it by name and
 * opens a player when an entry is tapped. The Links travels in the fragment arguments:
 * newInstance/setData store it, and onCreateView reads it back, wires the views and starts the
 * first load through onRefresh. onRefresh picks one of two background tasks by the url, and each
 * task reports back through the two runOnUIThread overloads. dataSet keeps the full playlist,
 * while the search callbacks hand the adapter either a filtered copy or the full list again. The
 * isRefresh flag stops a second load from starting while one is still running.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.iptv.details

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.fragments.BaseFragment
import com.claudiodegio.msv.MaterialSearchView
import com.claudiodegio.msv.OnSearchViewListener
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.M3uAdapter
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.core.models.iptv.M3U
import com.branero.m3u.m3u8.core.models.iptv.M3UPlaylist
import com.branero.m3u.m3u8.core.workers.iptv.GetM3ULocaleTask
import com.branero.m3u.m3u8.core.workers.iptv.GetM3UTask
import com.branero.m3u.m3u8.ui.activities.PlayerInfoActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import java.util.Locale

class DetailsLinksFragment : BaseFragment(), BackgroundTaskCallBack<M3UPlaylist>,  SwipeRefreshLayout.OnRefreshListener, CollectionAdapter.OnItemClickListener<M3U?, MovieHolder?>, OnSearchViewListener {

    private var adapter: M3uAdapter? = null
    private var searchView: MaterialSearchView?  = null
    private var item: RecyclerView? = null
    private var pullRefresh: SwipeRefreshLayout? = null
    private var data: Links? = null
    private var interstitialAdmob: InterstitialAd? = null

    private val TAG = "DetailsLinksFragment"
    /**
     * True from the start of a load until a runOnUIThread callback clears it; onRefresh returns
     * early while it is set.
     */
    private var isRefresh = false
    /**
     * Full, unfiltered playlist; filter reads from it and never changes it.
     */
    private var dataSet: MutableList<M3U> = ArrayList()
    /**
     * Last non-empty search text; onSearchViewClosed resets it.
     */
    private var query = ""

    fun setData(data: Links?) {
        // The key must match the one read in onCreateView, or data comes back null.
        arguments = Bundle().apply { putSerializable("com.lanlalor.mobile.framework:iptvdetails", data) }
    }

    override fun onCreateView(bundle: Bundle?) {
        // Null when no arguments were set; onRefresh then leaves the screen through
        // dispatchKeyBack.
        data = arguments?.getSerializable("com.lanlalor.mobile.framework:iptvdetails") as Links?
        setHasOptionsMenu(true)
        pullRefresh = findViewById(R.id.pullRefresh) as SwipeRefreshLayout
        item = findViewById(R.id.items) as RecyclerView
        interstitialAdmob = InterstitialAd(parent)
        interstitialAdmob!!.setAdUnitId(getString(R.string.admob_interstitial_id))

        // The ad is requested once here; after that it is reloaded only when a shown ad is closed.
        interstitialAdmob!!.loadAd(AdRequest.Builder().build())
        searchView = parent.findViewById<View>(R.id.search) as MaterialSearchView
        searchView?.setOnSearchViewListener(this)
        // The adapter exists only if the RecyclerView was found, yet later methods call adapter!!
        // on the assumption that it does.
        if (item != null) {
            adapter = M3uAdapter(parent, dataSet)
            item!!.setHasFixedSize(true)
            item!!.setLayoutManager(GridLayoutManager(parent, 2, RecyclerView.VERTICAL, false))
            item!!.setAdapter(adapter)
            adapter!!.setOnItemClickListener(this)
        }
        pullRefresh?.run {
            setColorSchemeColors(
                ContextCompat.getColor(this@DetailsLinksFragment.parent, R.color.bg_red_b71b19),
                ContextCompat.getColor(this@DetailsLinksFragment.parent, R.color.bg_red_b71b19),  ContextCompat.getColor(this@DetailsLinksFragment.parent, R.color.bg_red_b71b19)
            )
            setOnRefreshListener(this@DetailsLinksFragment)
            // Starts the first load directly; after that the swipe gesture calls onRefresh.
            onRefresh()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }
    override fun onPrepareOptionsMenu(menu: Menu?) {
        val item = menu!!.findItem(R.id.actionSearch)
        searchView?.apply {
            // Binding the menu item lets the search view open from the toolbar action.
            setMenuItem(item)
            val search: TextView? = findViewById(R.id.ed_search_text)
            search?.hint = getString(R.string.search)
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

    override fun onResume() {
        if (parent != null) {
            if (parent.supportActionBar != null) {
                parent.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                parent.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
                // Uses the Links name as the screen title.
                setTitle(data!!.name)
            }
        }
        super.onResume()
    }

    override fun runOnUIThread(result: M3UPlaylist) {
        // The task can finish after the fragment is removed, so views are only touched while it is
        // attached.
        if (isAdded && !isDetached) {
            setRefresh(false)
            dataSet.clear()
            // The field now points at the playlist's own list, which becomes the new base for
            // filtering.
            dataSet = result.playlistItems!!
            adapter!!.changeDataSet(dataSet)
        }
    }
    override fun runOnUIThread(e: Exception?) {
        if (isAdded && !isDetached) {
            setRefresh(false)
            // An error is only logged, but the spinner stops so that a new swipe can retry.
            CommonLogger.log(TAG, e, LogType.ERROR)
        }
    }

    private fun filter() {
        val filterTmp: MutableList<M3U> = ArrayList()

        // Case-insensitive substring match in the default locale, so "news" matches "BBC News HD".
        // An entry with a null name throws at !!, the catch skips it, and it is left out.
        for (index in dataSet.indices) {
            try {
                val name: String = dataSet[index].name!!.toString()
                if ((name.lowercase(Locale.getDefault())).contains(query.lowercase(Locale.getDefault()))) {
                    filterTmp.add(dataSet[index])
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Only the adapter gets the filtered list, so dataSet stays complete for the next query.
        adapter!!.changeDataSet(filterTmp)
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_iptv_details
    }

    override fun onRefresh() {
        if (isRefresh) {
            return
        }
        setRefresh(true)
        if (data != null) {
            // Any url containing "http", which "https" urls also do, goes to GetM3UTask; other
            // urls, such as a plain path, go to GetM3ULocaleTask.
            if (data!!.url!!.contains("http") || data!!.url!!.contains("https")) {
                val task = GetM3UTask(parent, this)
                task.url = data!!.url
                task.execute()
            } else {
                val task = GetM3ULocaleTask(parent, this)
                task.url = data!!.url
                task.execute()
            }
        }
        else {
            dispatchKeyBack()
        }
    }

    private fun setRefresh(refresh: Boolean) {
        // Keeps the guard flag and the visible spinner in step.
        isRefresh = refresh
        pullRefresh!!.isRefreshing = isRefresh
    }

    override fun onItemClick(item: M3U?, holder: MovieHolder?, position: Int) {
        loadInterstitial(item)
    }


    private fun loadInterstitial(item: M3U?) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)
        if (interstitialAdmob!!.isLoaded) {
            PlayerInfoActivity.open(
                this.parent,
                item!!.url!!.replace("http://", "").replace(".mkv", ""),
                item.name!!
            )
            // Reloads the ad after it is closed so the next tap can show it, but only while the
            // fragment is attached.
            interstitialAdmob!!.adListener=object : AdListener(){
                override fun onAdClosed() {
                    if (isAdded && !isDetached) {
                        interstitialAdmob!!.loadAd(AdRequest.Builder().build())
					}
             super.onAdClosed()
                }
            }
            interstitialAdmob!!.show()
        }
        else {
            // With no ad ready, the player opens straight away with the same arguments.
            PlayerInfoActivity.open(
                this.parent,
                item!!.url!!.replace("http://", "").replace(".mkv", ""),
                item.name!!
            )
        }
    }

    override fun onSearchViewClosed() {
        query = ""
        // Closing the search restores the full list.
        adapter!!.changeDataSet(dataSet)
    }

    override fun onSearchViewShown() {
    }

    override fun onQueryTextChange(newText: String) {
        // An empty text is ignored, so clearing the field keeps the last filter until the search
        // view is closed.
        if (newText.isNotEmpty()) {
            query = newText
            filter()
        }
    }

    override fun onQueryTextSubmit(query: String?): Boolean {
        // Filtering already happens on each text change, so a submit adds nothing.
        return true
    }

    companion object {
        fun newInstance(data: Links?): DetailsLinksFragment {
            // The Links is kept in the fragment's arguments, so a recreated fragment has it too.
            val fragment = DetailsLinksFragment()
            fragment.setData(data)
            return fragment
        }
    }
}
