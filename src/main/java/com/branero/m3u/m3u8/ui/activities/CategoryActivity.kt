/*
 * Receives the genre list as JSON and a start position. It builds one page per genre through
 * GenresAdapter, links the tabs to the pager and shows the chosen page. While paging, it keeps the
 * search view's listener pointed at the visible page. The back key closes the screen and shows the
 * genres title with an up arrow.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.view.ViewPager
import android.view.KeyEvent
import android.view.Menu
import com.lanlalor.framework.activities.BaseActivity
import com.claudiodegio.msv.MaterialSearchView
import com.claudiodegio.msv.OnSearchViewListener
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.GenresAdapter
import com.branero.m3u.m3u8.core.models.Genres
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * One CategoryFragment per genre under tabs titled with the genre names, opened at the chosen
 * genre.
 */
class CategoryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The element type of List<Genres> is lost at runtime, so an anonymous TypeToken subclass
        // gives Gson the full generic type to build Genres objects.
        val genres: List<Genres> = Gson().fromJson(intent.getStringExtra(EXTRA_GENRES),
                object : TypeToken<List<Genres>>() {}.type)
        val pager = findViewById<ViewPager>(R.id.content)
        pager.adapter = GenresAdapter(supportFragmentManager, genres)
        // The tabs are built from the pager's adapter, which is set just above.
        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(pager)
        // Opens at the chosen genre, or at the first tab when the extra is absent.
        pager.currentItem = intent.getIntExtra(EXTRA_POSITION, 0)
    }

    override fun onResume() {
        // Without an action bar neither the up arrow nor the title is set; setting the title goes
        // through BaseActivity.onTitleChanged into the toolbar's title view.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
            title = getString(R.string.genres_title)
        }
        super.onResume()
    }

    /**
     * Every page sets itself as the search listener when its view is made, neighbours included.
     * The menu is prepared again whenever the pager changes its current page, so the search is
     * handed back to the page on screen (the only one whose menu is visible).
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // If no page is menu-visible yet, the listener left by the last page to create its view
        // stays in place.
        val current = supportFragmentManager.fragments.firstOrNull { it.isMenuVisible }
        if (current is OnSearchViewListener)
            findViewById<MaterialSearchView>(R.id.search).setOnSearchViewListener(current)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back always closes this screen; the back key is consumed so the default handling does
        // not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Browsing genres needs no account, so BaseActivity offers no login here.
     */
    override fun hasAccount(): Boolean {
        return false
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_category
    }

    /**
     * The toolbar becomes the support action bar, and BaseActivity hides its built-in title
     * because a title view id is given.
     */
    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return R.id.title
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_main
    }

    override fun getImageId(): Int {
        return 0
    }

    companion object {
        /**
         * Keys shared by open() and onCreate; callers go through open() instead of writing these
         * extras themselves.
         */
        private const val EXTRA_POSITION = "com.lanlalor.mobile.framework:position"
        private const val EXTRA_GENRES = "com.lanlalor.mobile.framework:genres"

        /**
         * genresJson must be a JSON array that Gson can read back as List<Genres>, and position is
         * a tab index within it.
         */
        fun open(parent: BaseActivity, position: Int, genresJson: String) {
            val intent = Intent(parent, CategoryActivity::class.java)
            intent.putExtra(EXTRA_POSITION, position)
            intent.putExtra(EXTRA_GENRES, genresJson)
            val options = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, intent, options.toBundle())
        }
    }
}
