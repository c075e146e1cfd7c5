/*
 * Drives the signed-in movie screens from the launcher start: each test stores an active session,
 * builds InitActivity from the launch intent, follows it into MainActivity and waits for the four
 * home rows to fill from the backend. From there the tests open the more-movies, category,
 * details, player-choice and favourites screens by clicking and following the intents Robolectric
 * records. Lists fill asynchronously, so every check on them goes through Support.waitUntil rather
 * than a single assertion. Favourites are checked both on screen and in the app's stored
 * MoviesInDb rows.
 */
package com.branero.m3u.m3u8.ui

import android.app.Activity
import android.content.Intent
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.Support
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.enums.TypeRequest
import com.branero.m3u.m3u8.core.models.Movie
import com.branero.m3u.m3u8.core.models.Movies
import com.branero.m3u.m3u8.core.models.MoviesInDb
import com.branero.m3u.m3u8.core.workers.movies.GetMoviesByGenresTask
import com.branero.m3u.m3u8.ui.activities.*
import com.branero.m3u.m3u8.ui.fragments.logged.movie.home.SearchFragment
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.claudiodegio.msv.MaterialSearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL

/** The movie catalogue jobs, signed in with an active account, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class MovieJobsTest {
    /**
     * Set in setUp and read by home for the launch intent and by stored for the favourites box.
     */
    private lateinit var app: Applications

    @Before
    fun setUp() {
        app = Support.startApp()
        // Before each test a session with active 1 is stored, which startWhenSignedIn shows makes
        // InitActivity forward straight to MainActivity; home relies on that.
        Support.signIn(1)
    }

    /** Follows the app from [from] to the next started [cls] and opens it. */
    private fun <T : Activity> follow(from: Activity, cls: Class<T>): T = Robolectric.buildActivity(cls, started(from, cls)).setup().get()

    /**
     * Each nextStartedActivity call consumes one recorded intent, so intents for other classes are
     * discarded until one names cls; if none does, the null intent fails the loop with a
     * NullPointerException.
     */
    private fun started(from: Activity, cls: Class<*>): Intent {
        var next = shadowOf(from).nextStartedActivity
        while (next.component?.className != cls.name) next = shadowOf(from).nextStartedActivity
        return next
    }

    /** The launcher start; a stored active session goes on to MainActivity, whose home rows are awaited. */
    private fun home(): MainActivity {
        // The non-null assertion requires the package to declare a launcher activity.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addCategory(Intent.CATEGORY_LAUNCHER)
        val main = follow(Robolectric.buildActivity(InitActivity::class.java, launcher).setup().get(), MainActivity::class.java)
        // Home counts as loaded only when all four rows show some text, because each row loads on
        // its own.
        Support.waitUntil { listOf(R.id.populer, R.id.recents, R.id.itemsCategory, R.id.news).all { texts(list(main, it)).isNotEmpty() } }
        return main
    }

    private fun list(a: Activity, id: Int) = a.findViewById<RecyclerView>(id)
    private fun texts(v: View) = Support.shownTexts(v)
    /**
     * itemCount counts every item in the adapter, while titles below reads only the attached child
     * views, so titles covers just the cards laid out on screen.
     */
    private fun count(r: RecyclerView) = r.adapter!!.itemCount
    private fun titles(r: RecyclerView) = (0 until r.childCount).map { (r.getChildAt(it).findViewById<TextView>(R.id.title)).text.toString() }

    /** Scrolls [r] to [position] and waits until that card is shown and its loading has ended. */
    private fun scroll(r: RecyclerView, pull: SwipeRefreshLayout, position: Int) {
        // Waiting on both the bound view holder and the refresh indicator means any page load
        // started by reaching that position has finished before counts are read.
        r.scrollToPosition(position)
        Support.waitUntil { r.findViewHolderForAdapterPosition(position) != null && !pull.isRefreshing }
    }

    private fun search(a: Activity, query: String) {
        // The search box exists only after the search action opens the search view.
        shadowOf(a).clickMenuItem(R.id.actionSearch)
        val box = a.findViewById<EditText>(R.id.ed_search_text)
        box.setText(query)
        // Submits the query as the keyboard's search key would.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Clicks the search view's second child, which these tests use to leave the search and get the
     * unfiltered list back.
     */
    private fun closeSearch(a: Activity) = (a.findViewById<MaterialSearchView>(R.id.search).getChildAt(1)).performClick()
    /**
     * Reads every stored favourite row; the boxStore must already exist.
     */
    private fun stored() = app.boxStore!!.boxFor(MoviesInDb::class.java).all

    @Test
    fun moviesHome() {
        val main = home()
        assertEquals("Operación Eclipse", texts(list(main, R.id.populer))[0])
        assertEquals("Un verano distinto", texts(list(main, R.id.recents))[0])
        // Expected sizes in row order: popular 10, recent 10, genres 4, news 5.
        assertEquals(listOf(10, 10, 4, 5), listOf(R.id.populer, R.id.recents, R.id.itemsCategory, R.id.news).map { count(list(main, it)) })
        assertEquals("Acción", texts(list(main, R.id.itemsCategory))[0])
        assertEquals("Nuevos canales llegan a la plataforma", texts(list(main, R.id.news))[0])
    }

    @Test
    fun moreMovies() {
        val main = home()
        main.findViewById<View>(R.id.view_more_populer).performClick()
        val more = follow(main, MoreMovieActivity::class.java)
        val chips = more.findViewById<ViewGroup>(R.id.flexbox)
        // Opened from the popular link, only the second of the first three chips is selected.
        assertEquals(listOf(false, true, false), (0..2).map { chips.getChildAt(it).isSelected })
        val items = list(more, R.id.items)
        val pull = more.findViewById<SwipeRefreshLayout>(R.id.pullRefresh)
        Support.waitUntil { count(items) == 10 && titles(items).firstOrNull() == "Operación Eclipse" }
        chips.getChildAt(2).performClick()
        // The third chip switches the list type and restarts it at a first page of 10.
        Support.waitUntil { count(items) == 10 && titles(items).firstOrNull() == "El último viaje" }
        scroll(items, pull, 5)
        // Reaching position 5 loads one more page: 10 + 4 = 14, so this list's second page holds
        // 4.
        assertEquals(14, count(items))
        search(more, "planeta")
        Support.waitUntil { count(items) == 1 }
        assertEquals(listOf("El planeta dormido"), titles(items))
        closeSearch(more)
        // After the search closes the list is back to a first page of 10, not the 14 loaded
        // before, so paging restarted.
        Support.waitUntil { count(items) == 10 && titles(items).firstOrNull() == "El último viaje" }
    }

    @Test
    fun moviesByGenre() {
        val main = home()
        val carousel = list(main, R.id.itemsCategory)
        carousel.scrollToPosition(2)
        Support.waitUntil { carousel.findViewHolderForAdapterPosition(2) != null }
        // The third genre tile opens CategoryActivity positioned on that genre.
        carousel.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val cat = Robolectric.buildActivity(CategoryActivity::class.java, started(main, CategoryActivity::class.java))
            .setup().recreate().get() // turned at once: each page keeps its genre
        val pager = cat.findViewById<ViewPager>(R.id.content)
        assertEquals(2, pager.currentItem)
        val tabs = cat.findViewById<TabLayout>(R.id.tabs)
        // One tab per genre, in the same order as the home carousel.
        assertEquals(listOf("Acción", "Comedia", "Drama", "Ciencia ficción"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Re-evaluated on each call so it follows the pager; the current page is taken as the
        // fragment whose menu is visible.
        val page = { cat.supportFragmentManager.fragments.first { it.isMenuVisible }.view!! }
        val items = page().findViewById<RecyclerView>(R.id.items)
        val pull = page().findViewById<SwipeRefreshLayout>(R.id.pullRefresh)
        Support.waitUntil { count(items) == 10 }
        scroll(items, pull, 5)
        // 10 + 1 = 11: this genre's second page holds one movie.
        assertEquals(11, count(items))
        search(cat, "zzz") // answered after the next search started: dropped
        // If the first search's late answer were applied, the list would not end at the single
        // match checked below.
        search(cat, "río")
        Support.waitUntil { count(items) == 1 }
        assertEquals(listOf("El río callado"), titles(items))
        pager.currentItem = 3
        // page() is called again here because the pager now shows a different fragment.
        Support.waitUntil { count(page().findViewById(R.id.items)) == 3 }

        // A genre's movies are told apart from the popular ones.
        var tag: TypeRequest? = null
        GetMoviesByGenresTask(app, object : BackgroundTaskCallBack<Movies> {
            // The callback runs on the UI thread; waitUntil polls tag until it is set, and an
            // error becomes an assertion failure.
            override fun runOnUIThread(result: Movies?) { tag = result!!.typeRequest }
            override fun runOnUIThread(e: Exception?) = throw AssertionError(e)
        }).apply { setGenres(3) }.execute()
        Support.waitUntil { tag != null }
        assertEquals(TypeRequest.GENERAL, tag)
    }

    @Test
    fun movieDetails() {
        val main = home()
        list(main, R.id.populer).getChildAt(0).performClick()
        val d = follow(main, DetailsActivity::class.java)
        // The details screen shows a loading dialog; the fields are read only after it closes.
        Support.waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(listOf("Operación Eclipse", "2019", "Acción, Drama - 28 Jun 2019"),
            listOf(R.id.title, R.id.date, R.id.category).map { d.findViewById<TextView>(it).text.toString() })
        val header = d.findViewById<ImageView>(R.id.header)
        assertTrue(header.drawable != null)
        val chips = d.findViewById<ViewGroup>(R.id.flexbox)
        val shown = { texts(d.findViewById(R.id.fragments)) }
        // The overview comes from the serialized Movie passed in the intent and must appear on the
        // first chip's page.
        assertTrue(shown().contains((d.intent.getSerializableExtra("com.lanlalor.mobile.framework:offers") as Movie).overview))
        chips.getChildAt(1).performClick()
        // Each chip replaces the content of R.id.fragments, here with the cast, then the videos.
        Support.waitUntil { shown().containsAll(listOf("Actriz 6", "Protagonista", "Actor 6", "Secundario")) }
        chips.getChildAt(2).performClick()
        Support.waitUntil { shown().containsAll(listOf("Tráiler oficial", "YouTube", "Avance", "Vimeo")) }
        d.findViewById<RecyclerView>(R.id.cast).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The first row of R.id.cast, now listing videos, starts a view intent whose data is
        // checked.
        assertEquals("vnd.youtube:trailer06", shadowOf(d).nextStartedActivity.dataString)
        chips.getChildAt(3).performClick()
        Support.waitUntil { shown() == listOf("Opción 1", "video") }
        // Polls the backend over HTTP until the movie's views field reads 501; readText throws if
        // the server is down.
        Support.waitUntil { URL("http://localhost:8089/movies-api/movies?query=operation-eclipse").readText().contains("\"views\":501") }
        d.findViewById<View>(R.id.shared).performClick()
        val chooser = shadowOf(d).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real share intent in EXTRA_INTENT, whose text must hold the store
        // link.
        val text = (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("https://play.google.com/store/apps/details?id=com.branero.m3u.m3u8"))
        header.performClick()
        val player = shadowOf(d).nextStartedActivity
        assertEquals(PlayerInfoActivity::class.java.name, player.component!!.className)
        // Tapping the header starts PlayerInfoActivity with the stream location as its id extra.
        assertEquals("localhost:8089/streams/operation-eclipse", player.getStringExtra("com.lanlalor.mobile.framework:id"))
        val choice = Robolectric.buildActivity(PlayerInfoActivity::class.java, player).setup().get()
        // Only the native player is offered.
        Support.waitUntil { texts(list(choice, R.id.items)) == listOf(choice.getString(R.string.player_native)) }
        val turned = Robolectric.buildActivity(DetailsActivity::class.java, d.intent).setup()
        Support.waitUntil { !ShadowDialog.getLatestDialog().isShowing }
        turned.get().findViewById<ViewGroup>(R.id.flexbox).getChildAt(1).performClick()
        // Recreating while the cast chip is active must still show the title.
        turned.recreate() // turned while the cast shows
        assertEquals("Operación Eclipse", turned.get().findViewById<TextView>(R.id.title).text.toString())

        // Closed while its extra info still loads (from a server that never answers), the screen takes its dialog along.
        backend.BackendServer.stop()
        // With the backend stopped, a ServerSocket on the same loopback port queues connections in
        // its backlog but never accepts them, so requests get no answer; use closes it after the
        // block.
        ServerSocket(8089, 50, InetAddress.getLoopbackAddress()).use {
            list(main, R.id.populer).getChildAt(1).performClick()
            val loading = Robolectric.buildActivity(DetailsActivity::class.java, started(main, DetailsActivity::class.java)).setup()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            loading.destroy()
            // Destroying the activity must dismiss the dialog it was showing.
            assertFalse(ShadowDialog.getLatestDialog().isShowing)
        }
    }

    @Test
    fun favourites() {
        val main = home()
        list(main, R.id.populer).getChildAt(0).performClick()
        val d = follow(main, DetailsActivity::class.java)
        val heart = d.findViewById<TextView>(R.id.favorites)
        // The drawable at index 0 of the compound drawables is the heart icon; Robolectric reports
        // which resource id it was built from.
        val icon = { shadowOf(heart.compoundDrawables[0]).createdFromResId }
        heart.performClick()
        assertEquals(listOf("Operación Eclipse"), stored().map { it.title })
        assertEquals(R.drawable.ic_favoritie_on, icon())
        heart.performClick()
        assertEquals(0, stored().size)
        assertEquals(R.drawable.ic_favoritie, icon())
        // A third click leaves the movie stored for the favourites screen.
        heart.performClick()
        main.findViewById<View>(R.id.explore).performClick()
        val fav = follow(main, FavoriteActivity::class.java)
        val items = list(fav, R.id.items)
        Support.waitUntil { titles(items) == listOf("Operación Eclipse") }
        items.getChildAt(0).performClick()
        var next: Intent? = null
        // The started intent may only appear on a later poll, and nextStartedActivity consumes it,
        // so the last non-null one is kept.
        Support.waitUntil { next = shadowOf(fav).nextStartedActivity ?: next; next?.component?.className == DetailsActivity::class.java.name }
        val again = next!!.getSerializableExtra("com.lanlalor.mobile.framework:offers") as Movie
        // Two genres, matching the genres shown on the details screen.
        assertEquals(listOf("Operación Eclipse", 2), listOf(again.title, again.genres.size))
        list(main, R.id.populer).getChildAt(1).performClick()
        follow(main, DetailsActivity::class.java).findViewById<View>(R.id.favorites).performClick()
        (fav.supportFragmentManager.fragments[0] as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Support.waitUntil { titles(items) == listOf("Operación Eclipse", "Persecución final") }
        val empty = fav.findViewById<View>(R.id.emptyView)
        assertEquals(View.GONE, empty.visibility)
        // Clicking a row's heart removes that movie from both the list and the store.
        items.getChildAt(0).findViewById<View>(R.id.favorites).performClick()
        Support.waitUntil { titles(items) == listOf("Persecución final") }
        items.getChildAt(0).findViewById<View>(R.id.favorites).performClick()
        Support.waitUntil { count(items) == 0 }
        assertEquals(0, stored().size)
        // With the list empty the empty view is shown.
        assertEquals(View.VISIBLE, empty.visibility)
    }

    /** Opens MoreMovieActivity from the home's link [link]. */
    private fun more(link: Int): MoreMovieActivity {
        val main = home()
        main.findViewById<View>(link).performClick()
        return follow(main, MoreMovieActivity::class.java)
    }

    /** A query always goes to the general list (only it matches a permanLink); without one each chip's type is listed. */
    @Test
    fun searchChoosesItsRequest() {
        // Opened from the recent link, the first chip is already selected, so the loop below does
        // not click it.
        val more = more(R.id.view_recents)
        val chips = more.findViewById<ViewGroup>(R.id.flexbox)
        val items = list(more, R.id.items)
        for ((chip, first) in listOf("Un verano distinto", "Operación Eclipse", "El último viaje").withIndex()) {
            if (chip > 0) chips.getChildAt(chip).performClick()
            Support.waitUntil { count(items) == 10 && titles(items).firstOrNull() == first }
            // The query is a permanLink, which only the general list resolves, so each chip gives
            // the same single result.
            search(more, "final-chase")
            Support.waitUntil { titles(items) == listOf("Persecución final") }
            closeSearch(more)
            Support.waitUntil { count(items) == 10 && titles(items).firstOrNull() == first }
        }
    }

    /** Each page asks for the next one (no page twice, none after the last), and a search counts again from its first page. */
    @Test
    fun movieListsCountPages() {
        // The list opened from the home's search control is the general one.
        val more = more(R.id.search)
        val items = list(more, R.id.items)
        val pull = more.findViewById<SwipeRefreshLayout>(R.id.pullRefresh)
        Support.waitUntil { count(items) == 10 }
        scroll(items, pull, 5)
        scroll(items, pull, 9)
        // Scrolling to 5 and then to 9 still gives 14: one page of 4 was added, and the last page
        // asked for no further page.
        assertEquals(14, count(items))
        search(more, "río") // answered after the next search started: dropped
        search(more, "a")
        Support.waitUntil { count(items) == 10 }
        Support.settle()
        // settle lets pending work finish, so a late page or the dropped search's answer would
        // show up in the count.
        assertEquals(10, count(items))
        val pages = more.supportFragmentManager.fragments.filterIsInstance<SearchFragment>()[0]
        pages.onScrollEnded(5); pages.onScrollEnded(5) // past the trigger, back and past again before the page arrives
        Support.waitUntil { count(items) == 13 }
        Support.settle()
        // Two scroll ends before the page arrives fetch one page only: 10 + 3 = 13.
        assertEquals(13, count(items))
    }
}
