/*
 * Builds the home screen, with horizontal rows of popular movies, recent movies and news, a
 * scaling genre carousel, two banner ads and one interstitial ad. onCreateView finds the views and
 * gives each adapter one of the fragment's own lists. It then registers click handlers and starts
 * four background tasks. Both movie tasks report to this fragment's runOnUIThread, which routes
 * each result by typeRequest, while genres and news arrive through two callback fields. Every
 * result handler appends to its list and refreshes the adapter. Tapping a genre or a news item
 * first shows the interstitial if one is loaded and opens the target screen when it closes;
 * otherwise the target opens at once.
 */
package com.branero.m3u.m3u8.ui.fragments.logged.movie.home

import android.os.Bundle
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.lanlalor.framework.fragments.BaseFragment
import com.lanlalor.framework.views.TextView
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.CategoryAdapter
import com.branero.m3u.m3u8.core.adapters.MoviesAdapter
import com.branero.m3u.m3u8.core.adapters.NewHomeAdapter
import com.branero.m3u.m3u8.core.enums.TypeRequest
import com.branero.m3u.m3u8.core.holders.CategoryHolder
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.holders.NewsHolder
import com.branero.m3u.m3u8.core.models.Genres
import com.branero.m3u.m3u8.core.models.Movie
import com.branero.m3u.m3u8.core.models.Movies
import com.branero.m3u.m3u8.core.models.news.New
import com.branero.m3u.m3u8.core.models.news.News
import com.branero.m3u.m3u8.core.workers.movies.GetCategoryTask
import com.branero.m3u.m3u8.core.workers.movies.GetMoviesPopulateTask
import com.branero.m3u.m3u8.core.workers.movies.GetMoviesRecentsTask
import com.branero.m3u.m3u8.core.workers.news.GetNewsTask
import com.branero.m3u.m3u8.ui.activities.CategoryActivity
import com.branero.m3u.m3u8.ui.activities.DetailsActivity
import com.branero.m3u.m3u8.ui.activities.FavoriteActivity
import com.branero.m3u.m3u8.ui.activities.MoreMovieActivity
import com.branero.m3u.m3u8.ui.activities.MoreNewsActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.gson.Gson
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.transform.ScaleTransformer

/**
 * Acts as the callback for both movie tasks, as the click listener for the buttons and as the item
 * listener for both movie rows, so each of those methods must tell its sources apart.
 */
class HomeFragment : BaseFragment(), BackgroundTaskCallBack<Movies>, View.OnClickListener, CollectionAdapter.OnItemClickListener<Movie, MovieHolder> {

    private val TAG: String = "HomeFragment"

    private var populer: RecyclerView? = null
    private var recents: RecyclerView? = null
    private var news: RecyclerView? = null
    private var explore: TextView? = null
    private var itemsCategory: DiscreteScrollView? = null

    private var interstitialAdmob: InterstitialAd? = null

    /**
     * Each adapter is built over the same list instance kept here, so appending to a list and
     * notifying its adapter is enough to show new rows.
     */
    private val dataSet: MutableList<Movie> = ArrayList()
    private var adapter: MoviesAdapter? = null
    private val dataSetCategory: MutableList<Genres> = ArrayList()
    private var adapterCategory: CategoryAdapter? = null
    private val dataSetRecents: MutableList<Movie> = ArrayList()
    private var adapterRecents: MoviesAdapter? = null
    private val dataSetNews: MutableList<New> = ArrayList()
    private var adapterNews: NewHomeAdapter? = null

    private var adView: AdView? = null
    private var adView2: AdView? = null

    override fun getLayoutResource(): Int = R.layout.fragment_main_home

    /** The banners loaded with the view go with it. */
    override fun onDestroyView() {
        adView?.destroy()
        adView2?.destroy()
        super.onDestroyView()
    }

    override fun onCreateView(savedInstanceState: Bundle?) {

        this.populer = findViewById(R.id.populer) as RecyclerView
        this.recents = findViewById(R.id.recents) as RecyclerView
        this.news = findViewById(R.id.news) as RecyclerView
        this.itemsCategory = findViewById(R.id.itemsCategory) as DiscreteScrollView
        this.explore = findViewById(R.id.explore) as TextView
        // The banners are cast as nullable, but loadAds later dereferences both with !!, so the
        // layout must contain adView and adView2.
        this.adView = findViewById(R.id.adView) as AdView?
        this.adView2 = findViewById(R.id.adView2) as AdView?

        this.interstitialAdmob = InterstitialAd(parent)
        // Loading starts as soon as the view is built so an ad may be ready by the time a genre or
        // news item is tapped; loadInterstitialCategory and loadInterstitialNews rely on this
        // object being non-null.
        this.interstitialAdmob!!.adUnitId = getString(R.string.admob_interstitial_id)
        this.interstitialAdmob!!.loadAd(AdRequest.Builder().build())

        // Every movie row uses the same setup: fixed size, a horizontal LinearLayoutManager, an
        // adapter over its list field and this fragment as item listener.
        if (this.populer != null) {
            this.populer!!.setHasFixedSize(true)
            this.populer!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = MoviesAdapter(parent, this.dataSet)
            this.populer!!.adapter = this.adapter
            this.adapter!!.setOnItemClickListener(this)
        }

        if (this.recents != null) {
            this.recents!!.setHasFixedSize(true)
            this.recents!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapterRecents = MoviesAdapter(parent, this.dataSetRecents)
            this.recents!!.adapter = this.adapterRecents
            this.adapterRecents!!.setOnItemClickListener(this)
        }

        if (this.itemsCategory != null) {
            this.adapterCategory = CategoryAdapter(parent, this.dataSetCategory)
            // The tapped position is an index into dataSetCategory, and the whole list is sent to
            // CategoryActivity alongside it.
            this.adapterCategory!!.setOnItemClickListener(object : CollectionAdapter.OnItemClickListener<Genres, CategoryHolder> {
                override fun onItemClick(item: Genres?, holder: CategoryHolder?, position: Int) {
                    loadInterstitialCategory(position)
                }
            })
            this.itemsCategory!!.adapter = this.adapterCategory
            // Items away from the centre shrink, down to 80% of their size.
            this.itemsCategory!!.setItemTransformer(ScaleTransformer.Builder().setMinScale(0.8f).build())
        }

        if (this.news != null) {
            this.news!!.setHasFixedSize(true)
            this.news!!.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Requires a session to be present, because the !! throws otherwise; its advertising
            // value is handed to the news adapter.
            this.adapterNews = NewHomeAdapter(parent, this.dataSetNews, securityManager.session!!.advertising)
            this.news!!.adapter = this.adapterNews
            this.adapterNews!!.setOnItemClickListener(object : CollectionAdapter.OnItemClickListener<New, NewsHolder> {
                override fun onItemClick(item: New?, holder: NewsHolder?, position: Int) {
                    // Assumes the adapter never passes a null item.
                    loadInterstitialNews(item!!)
                }
            })
        }

        if (this.explore != null) {
            this.explore!!.setOnClickListener(this)
            this.explore!!.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        AppCompatResources.getDrawable(parent, R.drawable.ic_arrow_right_white),
                        null
                    )
        }

        // These buttons are optional in the layout; every one that exists shares onClick, which
        // dispatches by view id.
        if (findViewById(R.id.search) != null) {
            findViewById(R.id.search)!!.setOnClickListener(this)
        }
        if (findViewById(R.id.view_more_populer) != null) {
            findViewById(R.id.view_more_populer)!!.setOnClickListener(this)
        }
        if (findViewById(R.id.view_recents) != null) {
            findViewById(R.id.view_recents)!!.setOnClickListener(this)
        }
        if (findViewById(R.id.moreNews) != null) {
            findViewById(R.id.moreNews)!!.setOnClickListener(this)
        }
        if (findViewById(R.id.category) != null) {
            findViewById(R.id.category).setOnClickListener(this)
        }

        // The four tasks run independently; genres and news use the dedicated callback fields
        // below rather than this fragment.
        GetMoviesRecentsTask(parent, this).execute()
        GetMoviesPopulateTask(parent, this).execute()
        GetCategoryTask(parent, this.callBackCategory).execute()
        GetNewsTask(parent, this.callBackNews).execute()
        loadAds()

    }

    /**
     * Results that arrive after the fragment is no longer added are dropped. Any typeRequest other
     * than POPULER is treated as recents, and an empty result still triggers a notify.
     */
    override fun runOnUIThread(result: Movies?) {
        if (isAdded && !isDetached) {
            if (result != null) {
                if (result.typeRequest == TypeRequest.POPULER) {
                    CommonLogger.log(TAG, "POPULER", LogType.WARNING)
                    if (result.results.size > 0) {
                        this.dataSet.addAll(result.results)
                    }
                    this.adapter!!.notifyDataSetChanged()
                } else {
                    CommonLogger.log(TAG, "RECENTS", LogType.WARNING)
                    if (result.results.size > 0) {
                        this.dataSetRecents.addAll(result.results)
                    }
                    this.adapterRecents!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * A failing movie task leaves both rows with whatever they already hold.
     */
    override fun runOnUIThread(e: Exception) {

    }

    override fun onClick(view: View?) {
        if (view!!.id == R.id.category) {
            // The category button does nothing until genres have loaded; once they have,
            // CategoryActivity opens at the first genre.
            if (this.dataSetCategory.size > 0) {
                CategoryActivity.open(parent, 0, Gson().toJson(this.dataSetCategory))
            }
        } else if (view.id == R.id.moreNews) {
            MoreNewsActivity.open(parent)
        } else if (view.id == R.id.explore) {
            FavoriteActivity.open(parent)
        } else {
            // This branch handles search, view_more_populer, view_recents and any other registered
            // id; tapping view_recents, for example, opens MoreMovieActivity with 2.
            CommonLogger.log(TAG, "tag", LogType.WARNING)
            // 1 = popular, 2 = recents, 0 otherwise (search)
            MoreMovieActivity.open(
                parent, when (view.id) {
                    R.id.search -> 0
                    R.id.view_more_populer -> 1
                    R.id.view_recents -> 2
                    else -> 0
                }
            )
        }
    }

    override fun onItemClick(item: Movie, holder: MovieHolder, position: Int) {
        // Items whose title is exactly "Title Movie" open nothing; every other item opens its
        // details.
        if (!item.title.equals("Title Movie")) {
            DetailsActivity.open(parent, item)
        }
    }

    /**
     * Appends the loaded genres, then passes the same list to changeDataSet so the carousel
     * redraws; this is what makes the category button start working.
     */
    private val callBackCategory: BackgroundTaskCallBack<List<Genres>> = object : BackgroundTaskCallBack<List<Genres>> {
        override fun runOnUIThread(result: List<Genres>?) {
            if (result != null) {
                this@HomeFragment.dataSetCategory.addAll(result)
                this@HomeFragment.adapterCategory!!.changeDataSet(this@HomeFragment.dataSetCategory)
            }
        }

        override fun runOnUIThread(e: Exception?) {

        }
    }

    /**
     * Uses the same isAdded and isDetached guard as the movie results, then appends the articles
     * of the result to the news list.
     */
    private val callBackNews: BackgroundTaskCallBack<News> = object : BackgroundTaskCallBack<News> {
        override fun runOnUIThread(result: News?) {
            if (this@HomeFragment.isAdded && !this@HomeFragment.isDetached) {
                if (result != null) {
                    this@HomeFragment.dataSetNews.addAll(result.articles)
                    this@HomeFragment.adapterNews!!.changeDataSet(this@HomeFragment.dataSetNews)
                }
            }
        }

        override fun runOnUIThread(e: Exception?) {

        }
    }

    /**
     * Makes the first banner visible and gives each banner its own request; both banners must
     * exist, or the !! throws.
     */
    private fun loadAds() {
        CommonLogger.log(TAG, "ads - Admob", LogType.WARNING)

        this.adView!!.visibility = View.VISIBLE

        val adRequest = AdRequest.Builder().build()
        this@HomeFragment.adView!!.loadAd(adRequest)

        val adRequest2 = AdRequest.Builder().build()
        this@HomeFragment.adView2!!.loadAd(adRequest2)

    }

    /**
     * Opening the category screen waits for onAdClosed while an ad is shown; a tap on the third
     * genre, for example, opens CategoryActivity at position 2 either way.
     */
    private fun loadInterstitialCategory(position: Int) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)
        if (this.interstitialAdmob!!.isLoaded) {
            // A fresh listener is set for each tap, so the position captured is the one for this
            // tap.
            this.interstitialAdmob!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    // Clearing the listener and reloading readies the next ad, so a later tap can
                    // show one again instead of skipping straight through.
                    this@HomeFragment.interstitialAdmob!!.adListener = null
                    this@HomeFragment.interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    CategoryActivity.open(parent, position, Gson().toJson(this@HomeFragment.dataSetCategory))
                    super.onAdClosed()
                }
            }
            this.interstitialAdmob!!.show()
        } else {
            CategoryActivity.open(parent, position, Gson().toJson(this@HomeFragment.dataSetCategory))
        }
    }

    /**
     * Follows the same ad-then-navigate flow as loadInterstitialCategory, but opens
     * MoreNewsActivity with the tapped article.
     */
    private fun loadInterstitialNews(item: New) {
        CommonLogger.log(TAG, "interstitial ads - Admob", LogType.WARNING)
        if (this.interstitialAdmob!!.isLoaded) {
            this.interstitialAdmob!!.adListener = object : AdListener() {
                override fun onAdClosed() {
                    // Clearing the listener and reloading here likewise lets the next tap, whether
                    // on news or on a genre, show a fresh ad.
                    this@HomeFragment.interstitialAdmob!!.adListener = null
                    this@HomeFragment.interstitialAdmob!!.loadAd(AdRequest.Builder().build())
                    CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
                    MoreNewsActivity.open(parent, item)
                    super.onAdClosed()
                }
            }
            this.interstitialAdmob!!.show()
        } else {
            CommonLogger.log(TAG, "mostramos la vista de detalle", LogType.WARNING)
            MoreNewsActivity.open(parent, item)
        }
    }

    companion object {
        /**
         * Takes no arguments; all content is fetched when the view is created.
         */
        fun newInstance(): HomeFragment = HomeFragment()
    }

}
