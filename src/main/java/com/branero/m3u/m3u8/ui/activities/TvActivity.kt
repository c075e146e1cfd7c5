/*
 * Shows TV content in a `TvFragment` beneath a banner ad, with a hidden tab strip whose selection
 * can swap that fragment. `onCreate` starts crash reporting, looks up the tab strip and ad view,
 * loads the ad and places `TvFragment.newInstance(1)` in the `R.id.fragments` container.
 * `onTabSelected` replaces that fragment with one built from the `Genres` entry at the selected
 * tab position. The back key unwinds the fragment back stack before closing the activity, and
 * `open` launches the activity with a fade.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.KeyEvent
import android.view.View

import com.lanlalor.framework.activities.BaseActivity
import com.crashlytics.android.Crashlytics
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.Genres
import com.branero.m3u.m3u8.core.views.ProgressDialog
import com.branero.m3u.m3u8.ui.fragments.logged.tv.TvFragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import io.fabric.sdk.android.Fabric

class TvActivity: BaseActivity(), TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    private val TAG: String = "TvActivity"

    /**
     * CURRENT DATA SET
     */
    private var dataSet: MutableList<Genres> = mutableListOf()

    private var topNavigation: TabLayout? = null

    private var adView: AdView? = null

    private var dialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        topNavigation = findViewById(R.id.tabs)
        adView = findViewById(R.id.adView)

        // `loadAds` dereferences `adView` with `!!`, so it has to run after the lookup above.
        loadAds()
        topNavigation!!.addOnTabSelectedListener(this)
        // The strip is hidden but still registered as a listener, so selection callbacks still
        // reach this activity.
        topNavigation!!.visibility = View.GONE
        
        // `commitAllowingStateLoss` does not throw if state was already saved, but the transaction
        // can then be lost on restore.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragments, TvFragment.newInstance(1))
                .commitAllowingStateLoss()
    }

    private fun showDialog(){
        dialog = ProgressDialog(this)
        dialog!!.show()
    }

    private fun dismiss(){
        dialog!!.dismiss()
    }

    override fun onResume() {
        // The title is only set when an action bar exists, and it is set before `super.onResume()`
        // runs.
        if(supportActionBar != null){
            title = getString(R.string.more_content)
        }

        super.onResume()
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_main
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.tv_activity
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return R.id.title
    }

    override fun hasAccount(): Boolean {
        return false
    }

    /**
     * Back pops one fragment entry if any exist, otherwise finishes. Returning true consumes the
     * key so `super` does not handle it again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(supportFragmentManager.backStackEntryCount > 0){
                supportFragmentManager.popBackStack()
            }else{
                finish()
            }

            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun loadAds(){
        adView!!.visibility = View.VISIBLE
        adView!!.loadAd(
                AdRequest.Builder()
                        .build()
        )
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {

    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {

    }

    /**
     * For example, selecting tab 2 reads `dataSet[2].id`, converts it with `toInt()` and passes it
     * to `TvFragment.newInstance` for the same container.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
                R.id.fragments,
                TvFragment.newInstance(
                        dataSet[topNavigation!!.selectedTabPosition].id.toInt()
                )
        ).commitAllowingStateLoss()
    }

    companion object {

        /**
         * Uses an explicit intent, with fade-in and fade-out animations passed through the options
         * bundle that `ActivityCompat` applies.
         */
        fun open(parent: BaseActivity){
            val intent = Intent(parent, TvActivity::class.java)

            val options = ActivityOptionsCompat.makeCustomAnimation(
                    parent,
                    android.R.anim.fade_in,
                    android.R.anim.fade_out
            )

            ActivityCompat.startActivity(
                    parent,
                    intent,
                    options.toBundle()
            )
        }
    }
}
