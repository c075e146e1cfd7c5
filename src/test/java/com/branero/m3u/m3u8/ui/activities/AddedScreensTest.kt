package com.branero.m3u.m3u8.ui.activities

import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.Support
import com.branero.m3u.m3u8.core.models.Genres
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The screens the app opens from InitActivity, HomeFragment and MyLinksFragment. */
@RunWith(RobolectricTestRunner::class)
class AddedScreensTest {

    @Before
    fun start() { Support.startApp() }

    private fun <T : android.app.Activity> follow(host: android.app.Activity, cls: Class<T>): T {
        val next = shadowOf(host).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    private fun signedInHost(): MainActivity {
        Support.signIn(1)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { shadowOf(it).clearNextStartedActivities() }
    }

    private fun titles(list: RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }.toSet()

    @Test
    fun blockedAccountIsToldAndCanLeave() {
        Support.signIn(3)
        val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        val blocked = follow(init, BlockedActivity::class.java)
        assertEquals(listOf(blocked.getString(R.string.error_login_blocked), blocked.getString(R.string.blocked_exit)),
            Support.shownTexts(blocked.window.decorView))
        blocked.findViewById<android.view.View>(R.id.exit).performClick()
        assertTrue(blocked.isFinishing)
    }

    @Test
    fun genreTabsShowTheChosenGenresMoviesAndSearchInIt() {
        val genres: List<Genres> = Gson().fromJson(File("stubs/backend/genres.json").readText(),
            object : com.google.gson.reflect.TypeToken<List<Genres>>() {}.type)
        val host = signedInHost()
        CategoryActivity.open(host, 1, Gson().toJson(genres))
        val screen = follow(host, CategoryActivity::class.java)
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Acción", "Comedia", "Drama", "Ciencia ficción"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(1, screen.findViewById<ViewPager>(R.id.content).currentItem)
        val page = screen.supportFragmentManager.fragments.first { it.isMenuVisible }
        val list = page.view!!.findViewById<RecyclerView>(R.id.items)
        val comedy = setOf("Risas en la ciudad", "La familia Pérez", "Vecinos ruidosos", "Un verano distinto")
        Support.waitUntil { titles(list) == comedy }

        shadowOf(screen).clickMenuItem(R.id.actionSearch)
        val box = screen.findViewById<EditText>(R.id.ed_search_text)
        box.setText("vecinos")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Support.waitUntil { titles(list) == setOf("Vecinos ruidosos") }
    }

    @Test
    fun linkDetailsListThePlaylistsChannels() {
        val host = signedInHost()
        val links = Links()
        links.name = "Deportes"; links.url = "http://localhost:8089/playlists/deportes.m3u"
        DetailsLinksActivity.open(host, links)
        val screen = follow(host, DetailsLinksActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.items)
        Support.waitUntil { titles(list) == setOf("Fútbol Directo", "Tenis y Más", "Motor TV", "Baloncesto 24") }
        assertEquals("Deportes", screen.findViewById<TextView>(R.id.title).text.toString())
    }
}
