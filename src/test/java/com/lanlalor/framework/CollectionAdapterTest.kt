/*
 * Puts a 30-item LinksAdapter in a RecyclerView inside a bare activity. It checks that the scroll
 * callback receives the position of each row that gets bound: every row on screen at first, and
 * the last row after a scroll to it. A click on a row must pass that row's item, holder and
 * position to the click listener.
 */
package com.lanlalor.framework

import android.app.Activity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.branero.m3u.m3u8.core.adapters.LinksAdapter
import com.branero.m3u.m3u8.core.holders.MovieHolder
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.lanlalor.framework.adapters.CollectionAdapter
import com.lanlalor.framework.callbacks.AdapterScrollCallBack
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class CollectionAdapterTest {
    @Test
    fun reportsClicksAndEachBoundPosition() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val links = (0 until 30).map { i -> Links().also { it.name = "Lista $i" } }
        val adapter = LinksAdapter(activity, links)
        val bound = mutableListOf<Int>()
        var click: Triple<Links, MovieHolder, Int>? = null
        // Despite its name, onScrollEnded is expected here for every bound position, not just at
        // the end of the list.
        adapter.setScrollListener(object : AdapterScrollCallBack {
            override fun onScrollEnded(position: Int) { bound.add(position) }
        })
        adapter.setOnItemClickListener(CollectionAdapter.OnItemClickListener<Links, MovieHolder> { item, holder, position ->
            click = Triple(item, holder, position)
        })
        val list = RecyclerView(activity)
        list.layoutManager = LinearLayoutManager(activity)
        list.adapter = adapter
        activity.setContentView(list)
        // Runs the pending layout passes on the main looper, so rows exist and have been bound
        // before the children are read.
        shadowOf(Looper.getMainLooper()).idle()
        // Adapter positions of the rows actually laid out. How many fit depends on Robolectric's
        // screen size, so the test only requires at least one and that each was reported.
        val shown = (0 until list.childCount).map { list.getChildAdapterPosition(list.getChildAt(it)) }
        assertTrue(shown.isNotEmpty())
        assertTrue(bound.containsAll(shown))

        val holder = list.findViewHolderForAdapterPosition(1) as MovieHolder
        holder.itemView.performClick()
        assertEquals(Triple(links[1], holder, 1), click)

        // Position 29 is the last of the 30 items. Scrolling there forces it to be bound, so it
        // must show up in bound after the next idle.
        list.scrollToPosition(29)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(29 in bound)
    }
}
