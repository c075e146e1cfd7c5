/*
 * Lists news articles in a pull-to-refresh RecyclerView and opens a tapped item in
 * MoreNewsActivity, sometimes after an AdMob interstitial. Each resume or swipe calls onRefresh,
 * which starts a GetNewsTask unless one is already running. The task reports back through one of
 * the two runOnUIThread overloads. On success the articles, with ad placeholders mixed in, replace
 * dataSet and go to the adapter. The empty view fades in or out from the result, and isRefresh is
 * cleared on both success and failure.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.news

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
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
import com.branero.m3u.m3u8.core.adapters.NewHomeAdapter
import com.branero.m3u.m3u8.core.holders.NewsHolder
import com.branero.m3u.m3u8.core.models.news.New
import com.branero.m3u.m3u8.core.models.news.News
import com.branero.m3u.m3u8.core.workers.news.GetNewsTask
import com.branero.m3u.m3u8.ui.activities.InitActivity
import com.branero.m3u.m3u8.ui.activities.MoreNewsActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class NewsListFragment : BaseFragment(), CollectionAdapter.OnItemClickListener<New, NewsHolder>, SwipeRefreshLayout.OnRefreshListener, BackgroundTaskCallBack<News>{

    private val TAG = NewsListFragment::class.java.simpleName

    private var items : RecyclerView? = null
    private var emptyView : LinearLayout? = null
    private var pullRefresh : SwipeRefreshLayout? = null

    private var adapter : NewHomeAdapter ?= null
    /**
     * This is true while a GetNewsTask is in flight, so onRefresh ignores swipes and resumes until
     * one of the callbacks clears it.
     */
    private var isRefresh = false
    /**
     * The same list object is given to the adapter here and again to changeDataSet; it is cleared
     * and refilled on each successful fetch.
     */
    private var dataSet = ArrayList<New>()

    private var interstitialAdmob: InterstitialAd? = null

    companion object{
        fun newInstance() : NewsListFragment = NewsListFragment()
    }

    override fun onCreateView(savedInstanceState: Bundle?) {

        this.setHasOptionsMenu(true)
        this.pullRefresh = findViewById(R.id.pullRefresh) as SwipeRefreshLayout
        this.items = findViewById(R.id.items) as RecyclerView
        this.emptyView = findViewById(R.id.emptyView) as LinearLayout
        // The first ad request starts here, so an interstitial may already be loaded by the time
        // of the first tap.
        interstitialAdmob = InterstitialAd(parent)
        interstitialAdmob?.let {
            it.adUnitId = getString(R.string.admob_interstitial_id)
            it.loadAd(AdRequest.Builder().build())
        }

        this.items?.let {

            // The adapter's advertising value is the session's value when logged in, otherwise
            // InitActivity.ads.
            adapter = NewHomeAdapter(parent, dataSet, if (getSecurityManager().isLogged) {
                getSecurityManager().session!!.advertising
            } else{
                InitActivity.ads
            } )
            adapter?.setLayout(R.layout.cardview_news_2_item)

            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(parent,
                    LinearLayoutManager.VERTICAL,false)
            it.adapter = adapter
            adapter?.setOnItemClickListener(this)
        }

        this.pullRefresh?.let {

            // The same colour is passed three times, so the refresh spinner does not cycle
            // colours.
            it.setColorSchemeColors (ContextCompat.getColor(parent!!, R.color.bg_red_b71b19),
                    ContextCompat.getColor(parent!!, R.color.bg_red_b71b19),
                    ContextCompat.getColor(parent!!, R.color.bg_red_b71b19))
            it.setOnRefreshListener(this)
        }

    }

    override fun onItemClick(item: New?, holder: NewsHolder?, position: Int) {
        loadInterstitial(item!!)
    }

    override fun onRefresh() {

        if(isRefresh) return

        setRefresh(true)
        // This fragment is the task's callback, so the result arrives in runOnUIThread(News?) or
        // runOnUIThread(Exception?).
        GetNewsTask(parent!!, this).execute()
    }

    override fun onResume() {
        // The list is fetched again each time the fragment resumes, guarded by isRefresh.
        onRefresh()
        if (parent != null && parent is MoreNewsActivity) {
            setTitle(getString(R.string.news))
            parent.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            parent.supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem?) =

            when (item?.itemId) {
                android.R.id.home -> {
                    dispatchKeyBack()
                    super.onOptionsItemSelected(item)
                }
                else -> super.onOptionsItemSelected(item!!)
            }

    /**
     * The flag and the visible spinner are set together, so they stay in step.
     */
    private fun setRefresh(isRefresh: Boolean){
        this@NewsListFragment.isRefresh = isRefresh
        pullRefresh!!.isRefreshing = isRefresh
    }

    private fun showEmptyView(show: Boolean){

        if (!isAdded && isDetached) {
            return
        }

        if (emptyView == null) {
            return
        }

        if (parent == null){
            return
        }

        val animId = if (show) android.R.anim.fade_in else android.R.anim.fade_out
        val anim = AnimationUtils.loadAnimation(parent, animId)

        if(show)
        {
            emptyView!!.animation = anim
            emptyView!!.visibility = View.VISIBLE

        }else{

            // Fade-out runs only if the view is showing, so hiding an already hidden view does not
            // replay the animation.
            if(emptyView!!.visibility == View.VISIBLE) {

                emptyView!!.animation = anim
                emptyView!!.visibility = View.GONE
            }

        }

    }

    private fun loadInterstitial(item: New)
    {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)
        // The listener is replaced on every tap, so the one that runs on close holds the item just
        // tapped. Closing also requests the next interstitial; with no loaded ad the item opens at
        // once.
        if (interstitialAdmob!!.isLoaded) {
            interstitialAdmob!!.adListener = object: AdListener() {
                override fun onAdClosed() {
                    interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    MoreNewsActivity.open(parent, item)
                    super.onAdClosed()
                }
            }
            interstitialAdmob!!.show()
        } else {
            MoreNewsActivity.open(parent, item)
        }
    }

    override fun runOnUIThread(result: News?) {

        // A result that arrives after the fragment has left its activity is dropped before any
        // view is touched.
        if (!isAdded || isDetached) {
            return
        }

        setRefresh(false)

        // A null result keeps the previous list; the empty view is then shown only if dataSet was
        // already empty.
        result?.let {

            dataSet.clear()
            loadAds(it.articles)
            adapter!!.changeDataSet(dataSet)
        }

        // For example, a fetch returning zero articles leaves dataSet at size 0, so the empty view
        // fades in.
        showEmptyView(dataSet.size == 0 || adapter == null)
    }

    override fun runOnUIThread(e: Exception?) {

        if (!isAdded || isDetached)
            return

        setRefresh(false)
        // On failure the old items stay in the adapter, but the empty view is faded in over them.
        showEmptyView(true)
    }

    // Adds an ad placeholder item (type 2) after the first article and after every seventh one from there on
    private fun loadAds(result : List<New>)
    {
        // For example, 10 articles give ads after indices 0 and 7, so 12 items: article 1, ad,
        // articles 2–8, ad, articles 9–10.
        for(i in result.indices)
        {
            dataSet.add(result[i])

            if(i % 7 == 0)
            {
                // The placeholder is a blank New whose only set field is type 2.
                val ad = New()
                ad.type = 2
                dataSet.add(ad)
            }
        }
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_list_news
    }
}
