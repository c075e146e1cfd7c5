/*
 * Acceptance tests that start the app from its launcher intent against the local backend, then
 * walk its screens as a user would. Robolectric does not open the activities that a screen starts,
 * so the helpers pull them from the shadow's started-activity queue and build them from their
 * intents; results are handed back the same way. Waiting runs the main looper and moves its clock
 * on until a condition holds, while background tasks finish on their own threads.
 */
package com.branero.m3u.m3u8.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.Support
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.adapters.NewHomeAdapter
import com.branero.m3u.m3u8.core.holders.NewsHolder
import com.branero.m3u.m3u8.ui.activities.InitActivity
import com.branero.m3u.m3u8.ui.activities.MainActivity
import com.branero.m3u.m3u8.ui.activities.MoreNewsActivity
import com.branero.m3u.m3u8.ui.activities.PlayerInfoActivity
import com.branero.m3u.m3u8.ui.activities.SplashActivity
import com.branero.m3u.m3u8.ui.activities.TvActivity
import com.branero.m3u.m3u8.ui.fragments.logged.movie.home.HomeFragment
import com.branero.m3u.m3u8.ui.fragments.logged.movie.home.ProfileLoggedFragment
import com.branero.m3u.m3u8.ui.fragments.logged.news.NewsListFragment
import com.branero.m3u.m3u8.ui.fragments.logged.tv.TvFragment
import com.codemybrainsout.ratingdialog.RatingDialog
import com.lanlalor.framework.managers.SecurityManager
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
import java.time.Duration

/** The guest and signed-in starts and the news, TV and profile jobs, driven from the launcher start. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    private lateinit var app: Applications

    @Before
    fun setUp() {
        // Each test gets a newly started backend and the manifest's providers, so a server stopped
        // by one test does not reach the next.
        app = Support.startApp()
    }

    /** Runs the main looper and moves its clock on (the splash waits 4 s) until [done] holds. */
    private fun until(done: () -> Boolean) =
        Support.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); done() }

    private fun launch(): InitActivity {
        // The launcher's intent plus its category is what Android sends when the icon is tapped;
        // setup() takes InitActivity through create, start and resume.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!.addCategory(Intent.CATEGORY_LAUNCHER)
        return Robolectric.buildActivity(InitActivity::class.java, intent).setup().get()
    }

    /** The screen of class [cls] that [from] started (the others it started are passed over). */
    private fun started(from: Activity, cls: Class<*>): Intent {
        while (true) {
            // Intents leave the queue in the order they were started; intents of other classes are
            // consumed and lost, and an empty queue fails the test.
            val intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
            if (intent.component?.className == cls.name) return intent
        }
    }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T = Robolectric.buildActivity(cls, intent).setup().get()

    /** The signed-in start: the launcher start with an active session, then the MainActivity it opens. */
    private fun signedInMain(): MainActivity {
        val init = launch()
        // With an active session InitActivity finishes itself after starting MainActivity, which
        // the test then builds from that intent.
        assertTrue(init.isFinishing)
        return open(MainActivity::class.java, started(init, MainActivity::class.java))
    }

    /** Runs the splash that [from] started for request 2 and hands its result back; returns the result code. */
    private fun splash(from: Activity): Int {
        var request = shadowOf(from).nextStartedActivityForResult
        // Other for-result requests ahead of the splash are skipped and consumed.
        while (request.intent.component?.className != SplashActivity::class.java.name)
            request = shadowOf(from).nextStartedActivityForResult
        assertEquals(2, request.requestCode)
        val splash = open(SplashActivity::class.java, request.intent)
        until { splash.isFinishing }
        // receiveResult() delivers the splash's code and data to the starter's onActivityResult
        // for the matching request, as Android does when the splash finishes.
        shadowOf(from).receiveResult(request.intent, shadowOf(splash).resultCode, shadowOf(splash).resultIntent)
        return shadowOf(splash).resultCode
    }

    /** The screen's own banner slot (the pages in its pager hold their own adView). */
    private fun banner(a: Activity): View {
        val screen = a.findViewById<View>(R.id.content).parent as ViewGroup
        // Only direct children of the screen are searched, and first() throws when none has the
        // adView id.
        return (0 until screen.childCount).map(screen::getChildAt).first { it.id == R.id.adView }
    }

    private fun tabs(a: Activity) = Support.shownTexts(a.findViewById(R.id.TopNavigation))

    /** Taps the title [index] of the tab strip and returns the page fragment of class [cls] once resumed. */
    private fun <F : Fragment> tab(a: FragmentActivity, index: Int, cls: Class<F>): F {
        a.findViewById<ViewGroup>(R.id.TopNavigation).getChildAt(index).performClick()
        // The tab strip's child at [index] must move the pager to the same page.
        assertEquals(index, a.findViewById<ViewPager>(R.id.content).currentItem)
        // The page's fragment may exist before it is resumed, so the wait is for a resumed
        // instance.
        until { a.supportFragmentManager.fragments.any { cls.isInstance(it) && it.isResumed } }
        return cls.cast(a.supportFragmentManager.fragments.first { cls.isInstance(it) })
    }

    private fun list(root: View) = root.findViewById<RecyclerView>(R.id.items)

    /** Waits until the list holds [count] rows and its spinner has stopped. */
    private fun loaded(root: View, count: Int) = until {
        // Both parts must hold on the same pass, and adapter!! fails the test when the list has no
        // adapter yet.
        list(root).adapter!!.itemCount == count && !root.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing
    }

    /** Picasso's own drawable: the image came from the backend (the placeholder is a plain bitmap). */
    private fun picture(v: ImageView) = v.drawable?.javaClass?.simpleName == "PicassoDrawable"

    @Test
    fun guestStartShowsTabsRatingSplashAndBanner() {
        val init = launch()
        // Without a session the start stays on InitActivity and shows the guest tabs.
        assertEquals(listOf("Mis enlaces", "Explorar", "Noticias", "Favoritos"), tabs(init))
        init.findViewById<ViewGroup>(R.id.TopNavigation).getChildAt(3).performClick()
        assertEquals(3, init.findViewById<ViewPager>(R.id.content).currentItem)
        // The rating dialog is expected as the latest dialog once the fourth tab is shown.
        val rating = ShadowDialog.getLatestDialog()
        assertTrue(rating is RatingDialog && rating.isShowing)
        assertTrue(Support.shownTexts(rating.window!!.decorView).contains("¿Te gusta la aplicación? Valórala"))
        val banner = banner(init)
        until { banner.visibility == View.VISIBLE }
        // The splash comes back with RESULT_OK and the guest screen stays open.
        assertEquals(Activity.RESULT_OK, splash(init))
        assertFalse(init.isFinishing)
    }

    @Test
    fun signedInStartOpensMainWithItsTabs() {
        Support.signIn(1)
        val main = signedInMain()
        assertEquals(listOf("Inicio", "Mis enlaces", "TV", "Perfil"), tabs(main))
        val banner = banner(main)
        // For a signed-in user the banner is hidden until the splash result comes back, and shown
        // after it.
        assertEquals(View.GONE, banner.visibility)
        assertEquals(Activity.RESULT_OK, splash(main))
        assertFalse(main.isFinishing)
        assertEquals(View.VISIBLE, banner.visibility)
    }

    @Test
    fun newsTabListsArticlesAndOpensOne() {
        val init = launch()
        // Index 2 of the guest tabs (Mis enlaces, Explorar, Noticias, Favoritos) is the news page.
        val news = tab(init, 2, NewsListFragment::class.java).view!!
        loaded(news, 6) // 5 articles and the ad row after the first
        val rows = list(news)
        // Row 0 must be laid out and its image loaded, since picture() only holds once the
        // backend's image replaces the placeholder.
        until { rows.childCount >= 2 && picture(rows.getChildAt(0).findViewById(R.id.image)) }
        val first = rows.getChildAt(0)
        // Shown texts come in tree order: the title first, then the article's date.
        assertEquals(listOf("Nuevos canales llegan a la plataforma", "10 Mar 2020"), Support.shownTexts(first))
        // Row 1 is the ad row, so its holder hides the news part and shows the ad.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById<View>(R.id.news).visibility)
        assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById<View>(R.id.adView).visibility)

        first.performClick()
        val details = Robolectric.buildActivity(MoreNewsActivity::class.java, started(init, MoreNewsActivity::class.java))
            .setup().recreate().get() // turned: the article stays
        assertEquals("Nuevos canales llegan a la plataforma", details.findViewById<TextView>(R.id.title).text)
        val page = details.findViewById<WebView>(R.id.page)
        val url = "http://localhost:8089/news/pages/nuevos-canales.html"
        // The WebView is pointed at the article's page on the local backend.
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        val spinner = details.findViewById<View>(R.id.loader)
        assertEquals(View.VISIBLE, spinner.visibility)
        // The shadow WebView does not run the client's callbacks on its own, so the test calls
        // onPageFinished(), which must hide the spinner.
        page.webViewClient.onPageFinished(page, url)
        assertEquals(View.GONE, spinner.visibility)

        // The ad row's card, bound again to an article, shows the article.
        val adRow = rows.getChildViewHolder(rows.getChildAt(1)) as NewsHolder
        (rows.adapter as NewHomeAdapter).onBindViewHolder(adRow, 0)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(adRow.news!!.visibility, adRow.ads!!.visibility))
    }

    @Test
    fun homeNewsLinkOpensTheNewsList() {
        Support.signIn(1)
        val main = signedInMain()
        // HomeFragment is already among the fragments right after MainActivity opens, without any
        // tab tap.
        val home = main.supportFragmentManager.fragments.first { it is HomeFragment }
        home.view!!.findViewById<View>(R.id.moreNews).performClick()
        val more = open(MoreNewsActivity::class.java, started(main, MoreNewsActivity::class.java))
        val root = more.findViewById<View>(R.id.fragments)
        // Six rows again: five articles and the ad row.
        loaded(root, 6)
        assertEquals("Noticias", more.findViewById<TextView>(R.id.title).text)
        until { Support.shownTexts(root).contains("Nuevos canales llegan a la plataforma") }
    }

    @Test
    fun newsLoadFailureShowsEmptyView() {
        val init = launch()
        // The backend stops after the start but before the news tab opens, so the news request
        // fails.
        backend.BackendServer.stop()
        val news = tab(init, 2, NewsListFragment::class.java).view!!
        until { news.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }
        // A failed load leaves the list empty and shows the empty view's text instead of rows.
        assertEquals(0, list(news).adapter!!.itemCount)
        assertTrue(Support.shownTexts(news).contains("No hay nada que mostrar"))
    }

    @Test
    fun tvTabPagesChannelsAndSearchOpensPlayer() {
        Support.signIn(1)
        val main = signedInMain()
        // Index 2 of the signed-in tabs (Inicio, Mis enlaces, TV, Perfil) is TV.
        val tv = tab(main, 2, TvFragment::class.java).view!!
        until { list(tv).adapter!!.itemCount >= 10 && Support.shownTexts(list(tv)).firstOrNull() == "Canal Uno" }
        // Row 9 is the last of the first page, and the test expects the second page after this
        // scroll.
        list(tv).scrollToPosition(9)
        loaded(tv, 14) // category 1 has 14 channels: pages of 10 and 4
        list(tv).scrollToPosition(13)
        // Row 13 must be bound before its title can be among the shown texts.
        until { Support.shownTexts(list(tv)).contains("Ciencia y Tecnología") }

        tv.findViewById<View>(R.id.explore).performClick()
        val more = open(TvActivity::class.java, started(main, TvActivity::class.java))
        val root = more.findViewById<View>(R.id.fragments)
        // TvActivity shows the same list without its own explore link.
        assertEquals(View.GONE, root.findViewById<View>(R.id.explore).visibility)
        loaded(root, 14)
        shadowOf(more).clickMenuItem(R.id.actionSearch)
        val search = more.findViewById<View>(R.id.search)
        assertTrue(search.isShown)
        search.findViewById<EditText>(R.id.ed_search_text).setText("canal") // answered after the next search started: dropped
        search.findViewById<EditText>(R.id.ed_search_text).setText("deportes")
        loaded(root, 1) // "Baloncesto 24" is in category 2
        until { Support.shownTexts(list(root)) == listOf("Deportes TV") }

        list(root).getChildAt(0).performClick()
        val player = started(more, PlayerInfoActivity::class.java)
        assertEquals("Deportes TV", player.getStringExtra("com.lanlalor.mobile.framework:name"))
        // The id extra is the stream URL without its scheme.
        assertEquals("localhost:8089/streams/canal-4", player.getStringExtra("com.lanlalor.mobile.framework:id"))
        // The player screen built from that intent shows its confirm button.
        assertTrue(open(PlayerInfoActivity::class.java, player).findViewById<View>(R.id.confirm).isShown)
    }

    @Test
    fun profileTabShowsTheStoredUser() {
        val session = Support.signIn(1)
        session.photo = "http://localhost:8089/img/luis.png"
        // The photo is stored before MainActivity opens, so the profile page reads it from the
        // saved session.
        SecurityManager(app).updateSession(session)
        val profile = tab(signedInMain(), 3, ProfileLoggedFragment::class.java).view!!
        // Apart from the photo, the page shows name, surname and email in that order.
        assertEquals(listOf("Luis", "Gómez", "luis@correo.es"), Support.shownTexts(profile))
        until { picture(profile.findViewById(R.id.photo)) }
    }
}
