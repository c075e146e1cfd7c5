/*
 * Logged-in home screen: a pager of HomeLoggedAdapter tabs bound to a top tab strip, a banner ad
 * and a rating dialog. onCreate opens SplashActivity with request code 2, and the banner is
 * requested only after the splash returns RESULT_OK; any other splash result finishes this screen.
 * A RESULT_OK for request code 3 sets isAuthenticated and moves the tab strip back to the first
 * tab. hasAccount reports the real login state from securityManager instead of a fixed value.
 */
package com.branero.m3u.m3u8.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.ShareCompat
import android.support.v4.view.ViewPager
import android.view.View

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.common.CommonLogger
import com.lanlalor.framework.enums.LogType
import com.codemybrainsout.ratingdialog.RatingDialog
import com.crashlytics.android.Crashlytics
import com.gigamole.navigationtabstrip.NavigationTabStrip
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.HomeLoggedAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import io.fabric.sdk.android.Fabric

class MainActivity : BaseActivity() {
    private val TAG = "MainActivity"
    private var content: ViewPager? = null
    private var topNavigation: NavigationTabStrip? = null
    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())

        // Both views must exist in activity_main; the !! dereferences below throw if either lookup
        // fails.
        topNavigation = findViewById(R.id.TopNavigation) as NavigationTabStrip
        content = findViewById(R.id.content) as ViewPager
        content!!.adapter = HomeLoggedAdapter(supportFragmentManager)
        topNavigation!!.setViewPager(content)
        adView = findViewById(R.id.adView) as AdView
        // The splash opens on every onCreate, so recreating the activity shows it again and the ad
        // load waits on its result once more.
        SplashActivity.open(this, 2)


        RatingDialog.Builder(this)
            .title(getString(R.string.rating_title))
            .threshold(5f)
            .session(2)
            .formTitle(getString(R.string.submit_feedback))
            .formHint(getString(R.string.tell_us_where_we_can_improve))
            .formSubmitText(getString(R.string.submit))
            .formCancelText(getString(R.string.cancel))
            .onRatingBarFormSumbit(object : RatingDialog.Builder.RatingDialogFormListener {
                override fun onFormSubmitted(feedback: String) {
                    ShareCompat.IntentBuilder.from(this@MainActivity)
                        .setType("message/rfc822")
                        .addEmailTo(getString(R.string.email_developer))
                        .setSubject(getString(R.string.subject))
                        .setText(feedback)
                        .setChooserTitle("")
                        .startChooser()
                }
            }).build().show()
    }

    override fun hasAccount(): Boolean {
        // Returns securityManager's live login flag rather than true, so the result follows the
        // current session.
        return securityManager.isLogged
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            3 -> if (resultCode == Activity.RESULT_OK) {
                isAuthenticated = true
                // Moving to tab 0 after a successful request-3 result resets the pager to its
                // first page.
                topNavigation!!.setTabIndex(0)
            }
            // The banner loads only after the splash succeeds; a cancelled splash finishes this
            // screen before any ad request is made.
            2 -> if (resultCode == Activity.RESULT_OK) {
                loadAds()
            } else {
                finish()
            }
        }

        // super runs after the local handling, so BaseActivity also receives every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun loadAds() {
        CommonLogger.log(TAG, "ads - Admob", LogType.WARNING)
        // The view is made visible before the request so the banner has room when the ad arrives;
        // adView must already be set by onCreate.
        adView!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_main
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

    companion object {
        fun open(parent: BaseActivity) {
            val intent = Intent(parent, MainActivity::class.java)
            // Starts the activity with platform fade in and fade out animations instead of the
            // default transition.
            val options = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, intent, options.toBundle())

        }
    }
}
