/*
 * Hosts the add-link screen. onCreate reads an optional Links object from the intent and, on first
 * creation only, places an AddLinksFragment built from it in the fragments container. The back key
 * steps back through the fragment back stack before closing the activity. Results for request code
 * 6 are passed to the fragment in that container. Callers start the screen through the two
 * companion helpers.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.KeyEvent

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.fragments.BaseFragment
import com.crashlytics.android.Crashlytics
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.iptv.Links
import com.branero.m3u.m3u8.ui.fragments.noLogged.iptv.addLink.AddLinksFragment

import io.fabric.sdk.android.Fabric

class AddLinkActivity : BaseActivity() {
    override fun getLayoutResourceId(): Int = R.layout.activity_add_links
    override fun getToolbarId(): Int = R.id.toolbar
    override fun getToolbarTitleId(): Int = R.id.title
    override fun hasAccount(): Boolean = true

    override fun getImageId(): Int = 0

    override fun getAppBarId(): Int = R.id.toolbar_main
    /**
     * Holds the Links passed in by openForResult. It stays null when the extra is absent, as it is
     * when the screen is started through open.
     */
    private var data : Links? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        // The containsKey check, compared with true, covers a null extras bundle as well as a
        // missing key, so the extras!! on the next line never runs on null.
        data = if (intent.extras?.containsKey("com.lanlalor.mobile.framework:iptvlinks") == true) {
            intent.extras!!.getSerializable("com.lanlalor.mobile.framework:iptvlinks") as Links?
        } else null

        // Commits at once, so the fragment is in R.id.fragments before onCreate returns. It still
        // commits if state was already saved. A recreated activity keeps the step it restored.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.fragments, AddLinksFragment.newInstance(data)).commitNowAllowingStateLoss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumes the back key either way. Each press pops only the top back-stack entry, so
            // the user steps back one fragment at a time until the stack is empty and the activity
            // finishes.
            if (supportFragmentManager.backStackEntryCount > 0)
                supportFragmentManager.popBackStack()
            else
                finish()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Only code 6 is forwarded. Since super is never called here, results with any other
            // request code are dropped.
            6 ->
                (supportFragmentManager.findFragmentById(R.id.fragments) as BaseFragment)
                    .onActivityResult(requestCode, resultCode, data)
        }
    }
    companion object {
        /**
         * Stores links, possibly null, under the key onCreate reads. The result comes back to
         * base's onActivityResult with requestCode.
         */
        inline fun openForResult(base: BaseActivity, requestCode: Int, links: Links?) {
            with(Intent(base, AddLinkActivity::class.java)) {
                putExtra("com.lanlalor.mobile.framework:iptvlinks", links)
                base.startActivityForResult(this, requestCode)
            }
        }

        /**
         * Starts the screen without extras and not for a result, with a fade transition. onCreate
         * then leaves data null.
         */
        inline fun open(parent: BaseActivity) {
            with(Intent(parent, AddLinkActivity::class.java)) {
                val options = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out).toBundle()
                ActivityCompat.startActivity(parent, this, options)
            }
        }
    }

}
