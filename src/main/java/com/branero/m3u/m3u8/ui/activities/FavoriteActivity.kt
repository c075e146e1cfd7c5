/*
 * Shows the favourites list fragment above a banner ad. onCreate starts Crashlytics, makes the ad
 * view visible and requests a banner, then puts a new FavoritiesFragment into the fragments
 * container. The back key pops the fragment back stack while it has entries and finishes the
 * activity only once the stack is empty. open launches the screen with a fade in and fade out
 * transition.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.KeyEvent
import android.view.View

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.crashlytics.android.Crashlytics
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home.FavoritiesFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import io.fabric.sdk.android.Fabric

class FavoriteActivity : BaseActivity() {
    private val TAG = "MoreNewsActivity"
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // The ad view must be looked up before loadAds runs, because loadAds dereferences it with
        // !!.
        adView = findViewById(R.id.adView) as AdView
        loadAds()
        // Replace swaps out whatever is already in the container, so a recreated activity holds
        // one fragment rather than two. Allowing state loss lets the commit go through even after
        // state was saved.
        supportFragmentManager.beginTransaction().replace(R.id.fragments, FavoritiesFragment.newInstance()).commitAllowingStateLoss()

    }

    private fun loadAds() {
        CommonLogger.log(TAG, "ads - Admob", LogType.WARNING)
        adView!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is always consumed and returns true: one fragment level is popped per press,
            // and the activity closes only from the root.
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else
                finish()
            true
        } else super.onKeyDown(keyCode, event)

    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_news
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_main
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return R.id.title
    }

    override fun hasAccount(): Boolean {
        return true
    }

    companion object {
        fun open(parent: BaseActivity) {
            val intent = Intent(parent, FavoriteActivity::class.java)
            // Starts the activity with platform fade in and fade out animations instead of the
            // default transition.
            val options = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, intent, options.toBundle())

        }
    }
}
