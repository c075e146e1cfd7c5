/*
 * open() puts a Links object into the intent as a Serializable extra, and onCreate reads it back
 * and hands it to DetailsLinksFragment in the R.id.fragments container. Fragments that are later
 * pushed onto the back stack are popped by the back key, one per press, before the screen closes.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.KeyEvent
import com.lanlalor.framework.activities.BaseActivity
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.ui.fragments.logged.iptv.details.DetailsLinksFragment

/**
 * Hosts the playlist of one link. The fragment sets the title and the up arrow itself.
 */
class DetailsLinksActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment is always replaced, also after recreation, with one made from the launch
        // extra.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragments, DetailsLinksFragment
                        .newInstance(intent.getSerializableExtra(EXTRA_LINKS) as Links))
                .commitAllowingStateLoss()
    }

    /**
     * As in MoreLinkActivity: back pops one fragment transaction while any remain, then finishes.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            when {
                supportFragmentManager.backStackEntryCount > 0 -> supportFragmentManager.popBackStack()
                else -> finish()
            }
            // The key is consumed in both branches, so the default back handling never runs as
            // well.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * No sign-in is required, so BaseActivity does not call showLogin for this screen.
     */
    override fun hasAccount(): Boolean {
        return false
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_details_links
    }

    /**
     * BaseActivity makes this toolbar the action bar and hides its built-in title, so a fragment's
     * setTitle ends up in the R.id.title view.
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
        private const val EXTRA_LINKS = "com.lanlalor.mobile.framework:iptvdetails"

        fun open(parent: BaseActivity, links: Links) {
            val intent = Intent(parent, DetailsLinksActivity::class.java)
            // onCreate casts this extra back without a null check, so the screen must be started
            // through open() with a Links object.
            intent.putExtra(EXTRA_LINKS, links)
            val options = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, intent, options.toBundle())
        }
    }
}
