/*
 * Shows a movie search or explore list for one category, with an AdMob banner. The companion open
 * method puts an Int category in the intent, and onCreate maps it to a TypeRequest, stores it in
 * typeRequest and hands it to SearchFragment. If the category extra is missing, the activity
 * finishes without adding a fragment or loading an ad. The up arrow always closes the screen,
 * while the back key first pops any fragments on the back stack.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.crashlytics.android.Crashlytics
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.enums.TypeRequest
import com.branero.m3u.m3u8.ui.fragments.logged.movie.home.SearchFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import io.fabric.sdk.android.Fabric

class MoreMovieActivity : BaseActivity() {


    private val TAG = "MoreMovieActivity"
    private var adView: AdView? = null
    /**
     * Assigned in onCreate before the fragment is built, and every branch of the when sets it, so
     * the later !! has a value.
     */
    private var typeRequest: TypeRequest? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // Each null check runs before the next dereference, so an intent that has no extras
        // reaches finish instead of failing here.
        if (intent != null && intent.extras != null && intent.extras!!
                        .containsKey("com.lanlalor.mobile.framework:category")) {
            adView = findViewById(R.id.adView)
            val bundle = intent.extras
            // Any value that is not an Int becomes 0 through the safe cast, so a String category
            // maps to GENERAL.
            val typeRequest = bundle!!.getSerializable("com.lanlalor.mobile.framework:category") as? Int ?: 0
            // Mapping examples: 0 gives GENERAL, 1 gives POPULER, 2 gives RECENTS, and any other
            // number, such as 5 or -1, also gives GENERAL.
            when (typeRequest) {
                0 -> this.typeRequest = TypeRequest.GENERAL
                1 -> this.typeRequest = TypeRequest.POPULER
                2 -> this.typeRequest = TypeRequest.RECENTS
                else -> this.typeRequest = TypeRequest.GENERAL
            }
            // commitNow runs the replace synchronously, so SearchFragment is attached before the
            // title is set and the ad loads.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragments, SearchFragment
                            .newInstance(this.typeRequest!!)).commitNowAllowingStateLoss()
            title = getString(R.string.explorer)
            loadAds()
        } else {
            // On this path adView stays null and loadAds is never called.
            finish()
        }
    }

    override fun onResume() {
        // The up indicator is reapplied with a custom back arrow on every resume.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!
                    .setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
        super.onResume()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            // The home arrow closes the activity even when fragments are on the back stack, unlike
            // the back key below.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key is consumed in both cases: one fragment is popped, or the activity
            // finishes if the back stack is empty.
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun hasAccount(): Boolean {
        return true
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_more_movie
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_more
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return R.id.title
    }

    /**
     * No items are inflated here, and returning true lets the options menu be displayed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    companion object {

        /**
         * category is put as an Int, which onCreate reads back through getSerializable and maps
         * with the when table.
         */
        fun open(parent: BaseActivity, category: Int) {
            val open = Intent(parent, MoreMovieActivity::class.java)
            open.putExtra("com.lanlalor.mobile.framework:category", category)
            val compat = ActivityOptionsCompat
                    .makeCustomAnimation(parent, android.R.anim.fade_in,
                            android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, open, compat.toBundle())
        }
    }

    private fun loadAds() {
        // A warning-level log entry is written each time a banner request is made.
        CommonLogger.log(TAG, "ads - Admob", LogType.WARNING)
        adView!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }
}
