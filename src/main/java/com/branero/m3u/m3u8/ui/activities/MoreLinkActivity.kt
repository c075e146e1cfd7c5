/*
 * Hosts one of three IPTV link screens inside R.id.fragments, with an AdMob banner above it. The
 * two companion open methods build the intent that onCreate reads: one stores a Boolean owner flag
 * and the other stores a Links object under the details key. onCreate checks the details key
 * first, so a Links extra decides the screen before the owner flag is looked at. The back key pops
 * the fragment back stack before it closes the activity, and the id overrides give the base class
 * this screen's layout and toolbar resources.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.KeyEvent
import android.view.View
import com.lanlalor.framework.activities.BaseActivity
import com.crashlytics.android.Crashlytics
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.ui.fragments.logged.iptv.details.DetailsLinksFragment
import com.branero.m3u.m3u8.ui.fragments.logged.iptv.home.MoreLinksFragment
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.home.MyLinksFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import io.fabric.sdk.android.Fabric

class MoreLinkActivity : BaseActivity() {

    private val TAG = "MoreLinkActivity"
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crash reporting is registered with this activity's context before any view or fragment
        // work starts.
        Fabric.with(this, Crashlytics())
        // The banner must exist in R.layout.activity_more_link, because loadAds dereferences it
        // with !! right after this lookup.
        adView = findViewById(R.id.adView)
        loadAds()
        // The screen is chosen from the extras: open(parent, links) gives DetailsLinksFragment,
        // open(parent, true) gives MyLinksFragment, and open(parent, false) gives
        // MoreLinksFragment.
        if (intent.extras!!.containsKey("com.lanlalor.mobile.framework:iptvdetails")) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragments, DetailsLinksFragment
                            .newInstance(intent.extras!!.getSerializable("com.lanlalor.mobile.framework:iptvdetails") as Links))
                    .commitAllowingStateLoss()
        } else {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragments,
                            if (intent.extras!!.getBoolean("com.lanlalor.mobile.framework:iptvowner"))
                                MyLinksFragment.newInstance() else MoreLinksFragment.newInstance())
                    .commitAllowingStateLoss()
        }
    }


    override fun onResume() {
        // The title is set only when an action bar exists, and it is set before super.onResume
        // runs.
        if (supportActionBar != null)
            title = getString(R.string.more_content)
        super.onResume()
    }

    /**
     * Returns false, while the movie and news screens return true.
     */
    override fun hasAccount(): Boolean {
        return false
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_more_link
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_main
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return R.id.title
    }

    companion object {

        /**
         * Starts the list screen with a fade in and fade out transition, passing owner so that
         * onCreate can choose between MyLinksFragment and MoreLinksFragment.
         */
        fun open(parent: BaseActivity, owner: Boolean) {
            val open = Intent(parent, MoreLinkActivity::class.java)
            open.putExtra("com.lanlalor.mobile.framework:iptvowner", owner)
            val compat = ActivityOptionsCompat
                    .makeCustomAnimation(parent, android.R.anim.fade_in,
                            android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, open, compat.toBundle())
        }

        /**
         * Starts the details screen for one Links object, which is passed as a Serializable extra.
         */
        fun open(parent: BaseActivity, links: Links) {
            val open = Intent(parent, MoreLinkActivity::class.java)
            open.putExtra("com.lanlalor.mobile.framework:iptvdetails", links)
            val compat = ActivityOptionsCompat
                    .makeCustomAnimation(parent, android.R.anim.fade_in,
                            android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, open, compat.toBundle())
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // The back key is always consumed: one fragment is popped if the back stack has entries,
        // otherwise the activity finishes, and super is not called.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when {
                supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
                else -> finish()
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * The banner is made visible before the request goes out, and a default AdRequest with no
     * extra parameters is used.
     */
    private fun loadAds() {
        adView!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }
}
