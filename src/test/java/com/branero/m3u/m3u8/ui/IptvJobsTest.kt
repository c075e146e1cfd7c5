/*
 * Tests the playlist-link screens end to end. The covered flows are: adding a link in two steps,
 * attaching a local file after the storage permission, listing and searching stored links, opening
 * a playlist from the backend, a local file or a broken URL, picking an external player, and
 * paging the explore list. Tests fill the app's box for Links directly. Started activities are
 * pulled from the shadow queue and built from their intents, and waiting runs the main looper
 * until a condition holds.
 */
package com.branero.m3u.m3u8.ui

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.Support
import com.branero.m3u.m3u8.core.Applications
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.ui.activities.*
import com.branero.m3u.m3u8.ui.fragments.logged.iptv.home.MoreLinksFragment
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home.MyLinksFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IptvJobsTest {
    private lateinit var app: Applications
    /**
     * A getter, so each use asks the app's current store for its box; boxStore!! fails if the app
     * has not opened one.
     */
    private val box get() = app.boxStore!!.boxFor(Links::class.java)

    @Before
    fun setUp() {
        app = Support.startApp()
    }

    /**
     * The controller is returned rather than the activity, so tests can pause, resume or recreate
     * the start screen.
     */
    private fun start(): ActivityController<InitActivity> = Robolectric.buildActivity(InitActivity::class.java,
        app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    /** The next activity [from] started of class [cls], opened as Android would. */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): ActivityController<T> {
        while (true) {
            // Intents are walked in start order; earlier intents of other classes are consumed,
            // and an empty queue fails the test.
            val i = shadowOf(from).nextStartedActivity ?: throw AssertionError("${cls.simpleName} not started")
            if (i.component?.className == cls.name) return Robolectric.buildActivity(cls, i).setup()
        }
    }

    private fun myLinks(a: InitActivity) = a.supportFragmentManager.fragments.filterIsInstance<MyLinksFragment>()[0].view!!
    private fun grid(v: View) = v.findViewById<RecyclerView>(R.id.items)
    private fun count(v: View) = grid(v).adapter!!.itemCount
    private fun titles(v: View) = Support.shownTexts(grid(v))
    /**
     * The row must already be laid out, because a row out of view has no holder and !! fails.
     */
    private fun tap(v: View, pos: Int) = grid(v).findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
    private fun refreshing(v: View) = v.findViewById<SwipeRefreshLayout>(R.id.pullRefresh).isRefreshing
    private fun toast(): List<String> {
        // The latest toast has a custom view whose children are all TextViews; the tests read the
        // title at 0 and the message at 1.
        val box = ShadowToast.getLatestToast().view as ViewGroup
        return (0 until box.childCount).map { (box.getChildAt(it) as TextView).text.toString() }
    }
    /**
     * put() stores the link right away, so a screen that loads later finds it.
     */
    private fun link(name: String, url: String) = Links().also { it.name = name; it.url = url; box.put(it) }
    private fun search(a: Activity, text: String) {
        shadowOf(a).clickMenuItem(R.id.actionSearch)
        // Setting the text is enough to run the search; no submit is sent.
        a.findViewById<EditText>(R.id.ed_search_text).setText(text)
    }
    /**
     * Implicit ACTION_VIEW intents resolve only to filters with the default category, so the fake
     * apps need it along with the scheme.
     */
    private fun filter(scheme: String) = IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme(scheme) }
    private fun closeSearch(a: Activity) = a.findViewById<ViewGroup>(R.id.search).getChildAt(1).performClick() // its close button

    @Test
    fun addLink() {
        val init = start()
        val tab = myLinks(init.get())
        tab.findViewById<View>(R.id.addLinks).performClick()
        val adding = open(init.get(), AddLinkActivity::class.java)
        var add = adding.get()
        // An empty name stops the first step with an error toast.
        add.findViewById<View>(R.id.next).performClick()
        assertEquals(listOf("Error", "Escribe un nombre."), toast())
        add.findViewById<EditText>(R.id.name).setText("Mi lista")
        add.findViewById<View>(R.id.next).performClick()
        // The second step is shown once its save button exists in the layout.
        Support.waitUntil { add.findViewById<View>(R.id.save) != null }
        add = adding.recreate().get() // turned: the second step stays, with its link
        add.findViewById<View>(R.id.save).performClick()
        assertEquals("Escribe un enlace válido.", toast()[1])
        // A rejected link stores nothing.
        assertEquals(0, box.all.size)
        add.findViewById<EditText>(R.id.link).setText("http://localhost:8089/playlists/cine.m3u")
        add.findViewById<View>(R.id.save).performClick()
        assertEquals("Enlace guardado.", toast()[1])
        // The screen finishes after a delay, so the main looper is moved on two seconds.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(add.isFinishing)
        // The list shows the new link only after this pause and resume of the start screen.
        init.pause().resume()
        Support.waitUntil { count(tab) == 1 }
        assertEquals(listOf("Mi lista"), titles(tab))

        tab.findViewById<View>(R.id.addLinks).performClick()
        add = open(init.get(), AddLinkActivity::class.java).get()
        // Saving under a name that is already stored updates that link instead of adding one. The
        // toast changes, and the box keeps one row, now holding the second URL with active set to
        // 1.
        add.findViewById<EditText>(R.id.name).setText("Mi lista")
        add.findViewById<View>(R.id.next).performClick()
        Support.waitUntil { add.findViewById<View>(R.id.save) != null }
        add.findViewById<EditText>(R.id.link).setText("http://localhost:8089/playlists/infantil.m3u")
        add.findViewById<View>(R.id.save).performClick()
        assertEquals("Enlace actualizado.", toast()[1])
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(Activity.RESULT_OK, shadowOf(add).resultCode)
        // The saved link is handed back in the result under this key.
        val back = shadowOf(add).resultIntent.getSerializableExtra("com.lanlalor.mobile.framework:iptvlinks") as Links
        assertEquals("http://localhost:8089/playlists/infantil.m3u", back.url)
        assertEquals(listOf("http://localhost:8089/playlists/infantil.m3u" to 1), box.all.map { it.url to it.active })
    }

    @Test
    fun attachPlaylist() {
        val init = start()
        myLinks(init.get()).findViewById<View>(R.id.addLinks).performClick()
        val add = open(init.get(), AddLinkActivity::class.java).get()
        add.findViewById<EditText>(R.id.name).setText("Local")
        add.findViewById<View>(R.id.next).performClick()
        Support.waitUntil { add.findViewById<View>(R.id.attach) != null }
        // refused: the app explains, asks, and the user refuses
        add.findViewById<View>(R.id.attach).performClick()
        // Accepting the explanation dialog leads to the storage permission request.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.accept).performClick()
        val ask = shadowOf(add).lastRequestedPermission
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, ask.requestedPermissions[0])
        // Denying the request must show the access-denied dialog.
        add.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertTrue(Support.shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Acceso denegado"))
        ShadowDialog.getLatestDialog().dismiss()
        // granted: the picker opens and its file lands in the URL field
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        add.findViewById<View>(R.id.attach).performClick()
        val pick = shadowOf(add).nextStartedActivityForResult
        // Request 6 with a chooser, so the picked file's URI comes back to onActivityResult.
        assertEquals(6, pick.requestCode)
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.action)
        val file = File(app.filesDir, "lista.m3u")
        // The file is never written; only its path has to reach the link field.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        assertEquals(file.path, add.findViewById<EditText>(R.id.link).text.toString())
    }

    @Test
    fun myLinks() {
        val init = start()
        val tab = myLinks(init.get())
        Support.waitUntil { !refreshing(tab) }
        assertEquals(null, init.get().findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.actionSearch)) // no search bar here
        // With no stored links the empty view shows.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.emptyView).visibility)
        assertEquals(2, (grid(tab).layoutManager as GridLayoutManager).spanCount)
        link("Deportes", "http://localhost:8089/playlists/deportes.m3u")
        link("Cine", "http://localhost:8089/playlists/cine.m3u")
        link("Cine infantil", "http://localhost:8089/playlists/infantil.m3u")
        // onRefresh() is called directly to reload from the box, as a pull would.
        init.get().supportFragmentManager.fragments.filterIsInstance<MyLinksFragment>()[0].onRefresh()
        Support.waitUntil { count(tab) == 3 }
        assertEquals(View.GONE, tab.findViewById<View>(R.id.emptyView).visibility)
        // opened as "my links": the search bar filters by name
        MoreLinkActivity.open(init.get(), true)
        val mine = open(init.get(), MoreLinkActivity::class.java).get()
        val list = mine.findViewById<View>(R.id.fragments)
        Support.waitUntil { count(list) == 3 }
        search(mine, "cine")
        // The filter ignores case: "cine" keeps Cine and Cine infantil and drops Deportes.
        Support.waitUntil { titles(list) == listOf("Cine", "Cine infantil") }
        closeSearch(mine)
        // Closing the search brings back all three links.
        Support.waitUntil { count(list) == 3 }
    }

    @Test
    fun openLink() {
        val file = File(app.filesDir, "mia.m3u")
        file.writeText("#EXTM3U\n#EXTINF:-1,Canal Uno\nhttp://localhost:8089/streams/uno.mkv\n" +
                "#EXTINF:-1,Canal Dos\nhttp://localhost:8089/streams/dos.mkv\n")
        link("Deportes", "http://localhost:8089/playlists/deportes.m3u")
        // A link may hold a local file path instead of a URL; the file written above gives two
        // channels.
        link("Mía", file.path)
        link("Rota", "http://localhost:8089/playlists/no-existe.m3u")
        val init = start()
        val tab = myLinks(init.get())
        Support.waitUntil { count(tab) == 3 }
        // The links are tapped in the order they were stored, and each tap opens its own details
        // screen.
        val seen = (0..2).map { pos ->
            tap(tab, pos)
            val details = open(init.get(), DetailsLinksActivity::class.java).get()
            val list = details.findViewById<View>(R.id.fragments)
            Support.waitUntil { !refreshing(list) }
            if (pos == 0) {
                // Only the first playlist is searched, and closing the search must restore its
                // four channels.
                search(details, "tenis")
                Support.waitUntil { titles(list) == listOf("Tenis y Más") }
                closeSearch(details)
                Support.waitUntil { count(list) == 4 }
            }
            titles(list)
        }
        assertEquals(listOf("Fútbol Directo", "Tenis y Más", "Motor TV", "Baloncesto 24"), seen[0])
        assertEquals(listOf("Canal Uno", "Canal Dos"), seen[1])
        // A playlist URL the backend does not serve ends in an empty list rather than a failure.
        assertEquals(listOf<String>(), seen[2])
    }

    @Test
    fun pickPlayer() {
        link("Deportes", "http://localhost:8089/playlists/deportes.m3u")
        val init = start()
        val tab = myLinks(init.get())
        Support.waitUntil { count(tab) == 1 }
        tap(tab, 0)
        val shown = open(init.get(), DetailsLinksActivity::class.java)
        Support.waitUntil { count(shown.get().findViewById(R.id.fragments)) == 4 }
        val details = shown.recreate().get() // turned: the playlist stays
        val list = details.findViewById<View>(R.id.fragments)
        Support.waitUntil { count(list) == 4 }
        assertFalse(details.isFinishing)
        // With checkActivities on, startActivity() throws when nothing resolves the intent, so the
        // store and player components are registered before any tap.
        shadowOf(app).checkActivities(true)
        val store = ComponentName("com.android.vending", "com.android.vending.Store")
        val player = ComponentName("com.flix.mediaplayer", "com.flix.mediaplayer.Player")
        val pm = shadowOf(app.packageManager)
        pm.addActivityIfNotPresent(store)
        pm.addIntentFilterForActivity(store, filter("market"))
        // The first pass runs without the player installed and the second with it; the same row is
        // tapped each time.
        for (installed in listOf(false, true)) {
            if (installed) {
                pm.addActivityIfNotPresent(player)
                pm.addIntentFilterForActivity(player, filter("https").apply { addDataType("video/*") })
            }
            tap(list, 0)
            // peek leaves the intent in the queue, so open() below still finds it.
            assertEquals("Fútbol Directo", shadowOf(details).peekNextStartedActivity().getStringExtra("com.lanlalor.mobile.framework:name"))
            val screen = open(details, PlayerInfoActivity::class.java).get()
            screen.findViewById<View>(R.id.confirm).performClick()
            val go = shadowOf(screen).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, go.action)
            // When installed, the intent targets the player package with the stream URL and a
            // title extra; otherwise it opens the store page for that package.
            if (installed) {
                assertEquals("com.flix.mediaplayer", go.`package`)
                assertEquals("https://localhost:8089/streams/futbol-directo.mkv", go.dataString)
                assertEquals("Fútbol Directo", go.getStringExtra("title"))
            } else assertEquals("market://details?id=com.flix.mediaplayer", go.dataString)
        }
    }

    @Test
    fun exploreLinks() {
        val init = start()
        myLinks(init.get()).findViewById<View>(R.id.explore).performClick()
        val more = open(init.get(), MoreLinkActivity::class.java).get()
        val list = more.findViewById<View>(R.id.fragments)
        Support.waitUntil { count(list) >= 10 }
        // The first page holds exactly ten links.
        assertEquals(10, count(list))
        // Eight scrolls of 100 px bring the end of the grid into view.
        repeat(8) { grid(list).scrollBy(0, 100) }
        more.supportFragmentManager.fragments.filterIsInstance<MoreLinksFragment>()[0].onScrollEnded(5) // back past the trigger before the page arrives
        Support.waitUntil { count(list) == 14 }
        Support.settle()
        // After settle() no background task is still running, so no extra page has slipped in and
        // the count stays 14.
        assertEquals(14, count(list))
        search(more, "noticias") // answered after the next search started: dropped
        search(more, "cine")
        Support.waitUntil { titles(list) == listOf("Cine clásico", "Cine de acción", "Estrenos de cine") }
        closeSearch(more)
        // Closing the search reloads the list from its first page.
        Support.waitUntil { count(list) >= 10 && !refreshing(list) }
        assertEquals("Deportes en vivo", titles(list)[0])
        tap(list, 1)
        // Tapping a link in the explore list opens another MoreLinkActivity, whose title and
        // channels come from that link.
        val details = open(more, MoreLinkActivity::class.java).get()
        val channels = details.findViewById<View>(R.id.fragments)
        Support.waitUntil { titles(channels) == listOf("Noticias 24", "Canal Uno", "Canal Dos") }
        assertEquals("Noticias del mundo", details.title)
    }

    /** Pages delivered to the explore list: as GetLinksTask hands them over (the backend is down, so only these arrive). */
    @Test
    fun pageCounting() {
        backend.BackendServer.stop()
        val init = start()
        MoreLinkActivity.open(init.get(), false)
        val more = open(init.get(), MoreLinkActivity::class.java).get()
        val list = more.findViewById<View>(R.id.fragments)
        val f = more.supportFragmentManager.fragments.filterIsInstance<MoreLinksFragment>()[0]
        // Each page() delivers a page straight to the fragment's callback, with no network
        // involved.
        fun page(vararg names: String) = f.runOnUIThread(names.map { n -> Links().also { it.name = n } })
        Support.waitUntil { !refreshing(list) }
        page("a", "b"); page("c")
        // Pages append: pages of two names and one name give three rows.
        assertEquals(3, count(list))
        // A new query starts a fresh list; only its pages fill it afterwards, and an empty page
        // adds nothing.
        f.onQueryTextSubmit("x")
        Support.waitUntil { !refreshing(list) }
        page("xa"); page("xb"); page()
        Support.waitUntil { titles(list) == listOf("xa", "xb") }
        f.onSearchViewClosed()
        Support.waitUntil { !refreshing(list) }
        page()
        // Closing the search starts over, and an empty first page leaves no rows.
        assertEquals(0, count(list))
    }
}
