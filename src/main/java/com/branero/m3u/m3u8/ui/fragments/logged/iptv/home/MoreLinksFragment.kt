package com.branero.m3u.m3u8.ui.fragments.logged.iptv.home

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
import com.branero.m3u.m3u8.core.adapters.MyLinksAdapter
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.core.workers.iptv.GetLinksTask
import com.branero.m3u.m3u8.ui.activities.InitActivity
import com.branero.m3u.m3u8.ui.activities.MoreLinkActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class MoreLinksFragment : BaseFragment(), BackgroundTaskCallBack<List<Links>>, View.OnClickListener,
        AdapterScrollCallBack, CollectionAdapter.OnItemClickListener<Links, MovieHolder>, MenuItem.OnActionExpandListener, OnSearchViewListener, SwipeRefreshLayout.OnRefreshListener {

    override fun onClick(view: View) {
    }

    private val TAG = "MoreLinksFragment"
    //Listado de los datos encontrados de la consulta
    private val dataSet = ArrayList<Links>()
    //Objeto que controla el Recycler view
    private var items: RecyclerView? = null
    //Adaptador para el recycler view
    private var adapter: MyLinksAdapter? = null
    private var pullRefresh: SwipeRefreshLayout? = null
    private  var searchView: MaterialSearchView? = null
    //Contador de las paginas para la busqueda
    private var pagination = 1

    //Consulta que se desea buscar
    private var querySearch = ""

    //Interstitial que se muestra luego de presionar en un link, solo el admob
    private var interstitialAdmob: InterstitialAd? = null

    companion object {
        fun newInstance() = MoreLinksFragment()
    }

    override fun getLayoutResource(): Int {
        return R.layout.fragment_home_recents

    }

    override fun onCreateView(savedInstanceState: Bundle?) {
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are never called for this
        // fragment.
        setHasOptionsMenu(true)

        //Controlamos el flujo del Recycler view
        items = findViewById(R.id.items) as RecyclerView
        pullRefresh = findViewById(R.id.pullRefresh) as SwipeRefreshLayout

        // The search view belongs to the host activity's layout, not to this fragment, so the host
        // must provide R.id.search.
        searchView = parent.findViewById<View>(R.id.search) as MaterialSearchView

        //Listeners
        searchView!!.setOnSearchViewListener(this)
        pullRefresh!!.setOnRefreshListener(this)


        //Controlamos el anuncio del interstitial
        interstitialAdmob = InterstitialAd(parent!!)
        interstitialAdmob!!.adUnitId = getString( R.string.admob_interstitial_id)
        interstitialAdmob!!.loadAd(AdRequest.Builder().build())

        if (items != null) {
            //Declaramos el adaptador para el recycler del movie holder
            adapter = MyLinksAdapter(context!!,
                    dataSet, (if (securityManager.isLogged){
                securityManager.session!!.advertising
            } else {
                InitActivity.ads
            })
                    )

            adapter!!.setLayout(R.layout.cardview_movie_search_items)

            items!!.setHasFixedSize(true)

            // The grid has two columns.
            items!!.layoutManager = GridLayoutManager(context, 2)

            items!!.adapter = adapter

            adapter!!.setScrollListener(this)

            adapter!!.setOnItemClickListener(this)
        }
        // This loads the first page as soon as the views are ready.
        onRefresh()
    }


    //Inflamos el menu del buscador
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.menu_search, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    //Abrimos el boton del menu y lo colocamos al buscador
    override fun onPrepareOptionsMenu(menu: Menu?) {
        val item = menu!!.findItem(R.id.actionSearch)
        if (searchView != null) {
            // The search view is bound to the toolbar item here, so that item opens and closes it.
            searchView!!.setMenuItem(item)
            val view = searchView!!.findViewById<TextView>(R.id.ed_search_text)
            view?.hint = getString(R.string.search)
        }
        super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {

        when (item!!.itemId) {

            android.R.id.home -> dispatchKeyBack()

            R.id.actionSearch -> {
                searchView!!.showSearch(true)
            }

        }
        return super.onOptionsItemSelected(item)
    }


    private fun loadInformationGeneral(){
        val task = GetLinksTask(context!!, this)
        task.page(pagination)
        task.query = querySearch
        task.execute()
    }

    override fun onResume() {
        parent?.let{
            if(parent is MoreLinkActivity){
                setTitle(getString(R.string.my_links))
                (parent as MoreLinkActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
                (parent as MoreLinkActivity).supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            }
        }
        super.onResume()
    }

    /**
     * Results can arrive after the fragment is gone; the isAdded and isDetached check keeps the
     * views and adapter from being touched then.
     */
    override fun runOnUIThread(result: List<Links>?) {
        if (isAdded && !isDetached) {
            setRefreshing(false)
            // A result asked for before a search reset is dropped, and the new first page asked for.
            if (stale) { stale = false; onRefresh(); return }
            if (result != null) {
                // pagination advances on every non-null result, even an empty one, so the next
                // request asks for the following page.
                pagination++
                if (result.isNotEmpty()) {
                    if (querySearch.isNotEmpty()) {
                        // pagination was already incremented above, so 2 here means the first page
                        // of this search just arrived; it replaces the list instead of appending
                        // to it.
                        if (pagination == 2) {
                            dataSet.clear()
                            dataSet.addAll(result)
                            adapter!!.changeDataSet(dataSet)
                        } else {
                            dataSet.addAll(result)
                            adapter!!.changeDataSet(dataSet)
                        }
                    } else {
                        dataSet.addAll(result)
                        adapter!!.changeDataSet(dataSet)
                    }
                } else {
                    // An empty first page with no query clears the list, so the previous items do
                    // not stay on screen.
                    if (querySearch.isEmpty() && pagination == 2) {
                        dataSet.clear()
                        adapter!!.changeDataSet(dataSet)
                    }
                }
            }
        }
    }


    override fun runOnUIThread(e: Exception) {
        if (isAdded && !isDetached) {
            setRefreshing(false)
            // A result asked for before a search reset is dropped, and the new first page asked for.
            if (stale) { stale = false; onRefresh(); return }
            when (e) {
                is InternetAccessException ->
                    CommonLogger.log(TAG, "internet error", LogType.WARNING)
                else -> {
                }
            }
        }
    }

    private var isRefresh = false
    /**
     * Set when a search reset (page 1) comes while a request is in flight: that request's result
     * no longer fits the list.
     */
    private var stale = false
    /**
     * The flag and the spinner are set together, so the pull-to-refresh state matches the
     * onRefresh guard.
     */
    private fun setRefreshing(refresh: Boolean){
        isRefresh = refresh
        pullRefresh!!.isRefreshing = isRefresh
    }


    //Cargamos la siguiente pagina al acercarse al final de la lista
    override fun onScrollEnded(position: Int) {
        if (isAdded && !isDetached) {
            // The next page is requested only when the reported position is exactly five before
            // the end. For example, with 20 items it loads at position 15; while that page is on
            // its way, onRefresh starts no second load.
            if (dataSet.size - 5 == position) {
                onRefresh()
            }
        }
    }

    //Es el Listener para cuando se presiona en la x
    override fun onMenuItemActionCollapse(menu: MenuItem?): Boolean {
        // Closing the search resets the query and the paging, then reloads the unfiltered first
        // page.
        if (menu!!.itemId == R.id.actionSearch) {
            pagination = 1
            dataSet.clear()
            adapter!!.changeDataSet(dataSet)
            querySearch = ""
            onRefresh()
        }
        // Returning true lets the action view collapse.
        return true
    }


    override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
        return true
    }

    override fun onItemClick(item: Links?, holder: MovieHolder?, position: Int) {
        loadInterstitial(item!!)
    }


    //Presionamos para mostrar el Interstitial
    private fun loadInterstitial(item: Links){
        //Mostramos el interstitial antes de ver detalles
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)

        // When an ad is ready, opening the link waits until the ad is closed. A new ad is
        // requested then for the next click. Otherwise the link opens at once.
        if (interstitialAdmob!!.isLoaded) {
            interstitialAdmob!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
                    MoreLinkActivity.open(this@MoreLinksFragment.parent!!, item)
                    super.onAdClosed()
                }
            }
            interstitialAdmob!!.show()
        } else {
            CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
            MoreLinkActivity.open(this@MoreLinksFragment.parent!!, item)
        }
    }

    //Estos son los listeners para el buscador cuando buscamos algo
    override fun onQueryTextSubmit(s: String?): Boolean {
        if (s!!.isNotEmpty()) {
            pagination = 1
            dataSet.clear()
            adapter!!.changeDataSet(dataSet)
            querySearch = s
            onRefresh()
        }
        return true
    }

    //Cuando se cierra el buscador
    override fun onSearchViewClosed() {
        pagination = 1
        dataSet.clear()
        adapter!!.changeDataSet(dataSet)
        querySearch = ""
        onRefresh()
    }

    override fun onSearchViewShown() {
    }

    override fun onQueryTextChange(s: String?) {
        // Every non-empty keystroke starts again from page 1 with an empty list. An empty string
        // is ignored, so the last results stay.
        if (s!!.isNotEmpty()) {
            pagination = 1
            dataSet.clear()
            adapter!!.changeDataSet(dataSet)
            querySearch = s
            onRefresh()
        }
    }

    //Para refrescar los datos de los linkes en home
    override fun onRefresh() {
        // Only one load runs at a time. While a request is in flight, refreshes, pages and search
        // changes return here without loading again; a search change is loaded once the stale
        // result arrives. The flag is cleared by either runOnUIThread callback.
        if (isRefresh) {
            if (pagination == 1) stale = true
            return
        }
        setRefreshing(true)
        loadInformationGeneral()
    }


}
