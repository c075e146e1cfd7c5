/*
 * Shows either a list of news items or the details of one New, with an AdMob banner loaded as soon
 * as the activity is created. The parameterless open method starts the list screen, and the other
 * open method adds a New under the details key. onCreate checks whether that key is present to
 * decide which fragment fills R.id.fragments. The back key pops the fragment back stack first and
 * finishes the activity only when the stack is empty.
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
import com.branero.m3u.m3u8.core.models.news.New
import com.branero.m3u.m3u8.ui.fragments.logged.news.DetailsNewsFragment
import com.branero.m3u.m3u8.ui.fragments.logged.news.NewsListFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import io.fabric.sdk.android.Fabric

class MoreNewsActivity : BaseActivity() {

    private val TAG = "MoreNewsActivity"

    private var adView: AdView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // The banner is looked up and loaded before the fragment is chosen, so it appears on both
        // the list and the details paths.
        adView = findViewById(R.id.adView)
        loadAds()
        // hasExtra only checks that the key exists, and the stored value is then cast to New to
        // build DetailsNewsFragment.
        if (intent.hasExtra("com.lanlalor.mobile.framework:newsdetails"))
            // commitAllowingStateLoss lets the replace go through even after state has been saved,
            // at the cost of the change not being restored with that state.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragments,
                            DetailsNewsFragment.newInstance(intent.extras!!
                                    .getSerializable("com.lanlalor.mobile.framework:newsdetails") as New))
                    .commitAllowingStateLoss()
        else
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragments, NewsListFragment.newInstance())
                    .commitAllowingStateLoss()
    }

    /**
     * Returns true, like the movie screen and unlike the link screen.
     */
    override fun hasAccount(): Boolean {
        return true
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_news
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

        fun open(parent: BaseActivity) {
            val open = Intent(parent, MoreNewsActivity::class.java)
            val compat = ActivityOptionsCompat
                    .makeCustomAnimation(parent, android.R.anim.fade_in,
                            android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, open, compat.toBundle())
        }

        /**
         * The New is stored as a Serializable extra and read back by the hasExtra branch in
         * onCreate.
         */
        fun open(parent: BaseActivity, data: New?) {
            val open = Intent(parent, MoreNewsActivity::class.java)
            open.putExtra("com.lanlalor.mobile.framework:newsdetails", data)
            val compat = ActivityOptionsCompat
                    .makeCustomAnimation(parent, android.R.anim.fade_in,
                            android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, open, compat.toBundle())
        }
    }

    private fun loadAds() {
        CommonLogger.log(TAG, "ads - Admob", LogType.WARNING)
        // The banner is made visible before a default AdRequest is sent, and the layout must
        // contain R.id.adView for the !! dereference.
        adView!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // Back is always consumed here, so super.onKeyDown runs only for other keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when {
                supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
                else -> finish()
            }
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
