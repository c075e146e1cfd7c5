/*
 * Home screen that shows two horizontal lists of links and places banner and interstitial ads.
 * When the view is created, the popular list is filled by a background GetLinksTask, whose result
 * arrives through runOnUIThread and is appended to dataSet. The saved-links list is reloaded from
 * the application's box store on every onResume. An item click in either list goes through
 * loadInterstitial, which shows a ready interstitial before opening the detail screen, or opens it
 * directly if no ad is loaded.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.iptv.home

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.fragments.BaseFragment
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.adapters.LinksAdapter
import com.branero.m3u.m3u8.core.adapters.MyLinksAdapter
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.core.workers.iptv.GetLinksTask
import com.branero.m3u.m3u8.ui.activities.MoreLinkActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class IptvFragment: BaseFragment(), BackgroundTaskCallBack<List<Links>>, View.OnClickListener,
    CollectionAdapter.OnItemClickListener<Links, MovieHolder> {

    private val TAG = "IptvFragment"
    private var populer: RecyclerView?      = null
    private var myLinks: RecyclerView?      = null
    private var adView2: AdView?            = null
    private var adapter: LinksAdapter?      = null
    private var adapterMyLinks: MyLinksAdapter? = null
    /**
     * Passed to LinksAdapter when it is built; runOnUIThread appends to this same list and then
     * notifies that adapter.
     */
    private val dataSet : MutableList<Links>   = mutableListOf()
    private var dataSetMyLinks: MutableList<Links> = mutableListOf()
    private var interstitialAdmob: InterstitialAd? = null

    companion object {
        fun newInstance() = IptvFragment()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_main_iptv
    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        populer                 = findViewById(R.id.populer) as RecyclerView
        myLinks                 = findViewById(R.id.favorites) as RecyclerView
        adView2                 = findViewById(R.id.adView2) as AdView?

        interstitialAdmob = InterstitialAd(parent)
        interstitialAdmob!!.adUnitId = getString(R.string.admob_interstitial_id)
        interstitialAdmob!!.loadAd(AdRequest.Builder().build())

        if(populer != null) {
            populer!!.setHasFixedSize(true)
            populer!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter              = LinksAdapter(context, dataSet)
            populer!!.adapter    = adapter
            adapter!!.setOnItemClickListener(this)
        }

        if(myLinks != null){
            // Both adapters register this fragment as their item listener, so clicks in either
            // list reach onItemClick.
            adapterMyLinks           = MyLinksAdapter(parent, dataSetMyLinks, null)
            adapterMyLinks!!.setLayout(R.layout.cardview_movie_home_items)
            myLinks!!.setHasFixedSize(true)
            myLinks!!.layoutManager = LinearLayoutManager(parent,
                LinearLayoutManager.HORIZONTAL, false)
            myLinks!!.adapter        = adapterMyLinks
            adapterMyLinks!!.setOnItemClickListener(this)
        }

        if(findViewById(R.id.search) != null) {
            findViewById(R.id.search)!!.setOnClickListener(this)
        }

        if(findViewById(R.id.moreFavorites) != null) {
            findViewById(R.id.moreFavorites).setOnClickListener(this)
        }

        if(findViewById(R.id.view_more_populer) != null) {
            findViewById(R.id.view_more_populer).setOnClickListener(this)
        }
        // Started only after the adapter exists, because runOnUIThread dereferences adapter with
        // !!.
        GetLinksTask(context, this).execute()
        loadAds()
    }

    private fun loadInfoBd() {
        // The list is emptied and pushed to the adapter before the store is read, then replaced by
        // every Links row the store holds. An empty store yields a new empty ArrayList.
        dataSetMyLinks.clear()
        adapterMyLinks!!.changeDataSet(dataSetMyLinks)

        val boxStore = (parent.application as Applications).boxStore
        val links = boxStore!!.boxFor(Links::class.java)

        val list: MutableList<Links>
        if(links.all.size == 0){
            list = ArrayList()
        }else{
            list = links.all
        }

        adapterMyLinks!!.changeDataSet(list)
    }

    /**
     * Errors from GetLinksTask end here and leave the popular list as it was.
     */
    override fun runOnUIThread(e: Exception) {

    }

    override fun runOnUIThread(result: List<Links>?) {
        // A null result, or one that arrives after the fragment has left its activity, is dropped.
        // Results are appended, not replaced, so each delivery adds to the list.
        if(isAdded && !isDetached && result != null){
            dataSet.addAll(result)
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The flag passed to MoreLinkActivity is true for the saved links and false for the popular
     * ones; other view ids do nothing.
     */
    override fun onClick(view: View) {
        when(view.id){
            R.id.moreFavorites -> {
                MoreLinkActivity.open(parent, true)
            }
            R.id.view_more_populer -> {
                MoreLinkActivity.open(parent, false)
            }
        }
    }

    override fun onItemClick(item: Links, holder: MovieHolder, position: Int) {
        loadInterstitial(item)
    }

    /**
     * Runs on first display and on each return, so links saved on another screen appear when the
     * user comes back.
     */
    override fun onResume() {
        loadInfoBd()
        super.onResume()
    }

    private fun loadAds(){
        val adRequest = AdRequest.Builder()
            .build()

        adView2!!.loadAd(adRequest)
    }

    private fun loadInterstitial(item: Links) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)
        if (interstitialAdmob!!.isLoaded) {
            // The listener is attached only when an ad will actually be shown. On close it clears
            // itself, starts loading the next ad, and then opens the detail view for the item
            // captured at click time.
            interstitialAdmob!!.adListener = (object : AdListener() {
                override fun onAdClosed() {
                    interstitialAdmob!!.adListener = null
                    //carga de nuevo el anuncio
                    interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    //mostramos la vista de detalle
                    CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
                    MoreLinkActivity.open(parent, item)
                    super.onAdClosed()
                }
            })
            interstitialAdmob!!.show()
        } else {
            CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
            MoreLinkActivity.open(parent, item)
        }
    }

}
