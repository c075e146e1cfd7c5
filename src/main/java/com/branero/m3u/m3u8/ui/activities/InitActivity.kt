/*
 * Startup router that chooses a screen from the login state. For a logged session it switches on
 * session.active: 0 opens the step flow (request 4), 1 opens MainActivity and finishes, 3 opens
 * BlockedActivity, and any other value logs out and restarts this screen. Without a session it
 * shows the logged-out tab pager, fetches Advertising in the background, shows a rating dialog and
 * opens SplashActivity (request 2). The background task reports through the two runOnUIThread
 * callbacks and stores its result in the shared companion ads field. onActivityResult continues
 * the flow for request codes 2 (splash), 3 (login) and 4 (steps).
 */
package com.branero.m3u.m3u8.ui.activities

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.support.v4.app.ShareCompat
import android.support.v4.view.ViewPager
import android.util.Base64
import android.util.Log
import android.view.View

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.models.Advertising
import com.codemybrainsout.ratingdialog.RatingDialog
import com.crashlytics.android.Crashlytics
import com.gigamole.navigationtabstrip.NavigationTabStrip
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.adapters.HomeNoLoggedAdapter
import com.branero.m3u.m3u8.core.utils.AccountUtil
import com.branero.m3u.m3u8.core.workers.iptv.GetAdvertisingTask
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView

import io.fabric.sdk.android.Fabric

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import kotlin.text.Charsets

class InitActivity : BaseActivity(), BackgroundTaskCallBack<Advertising> {

    private val TAG = "InitActivity"
    private var content: ViewPager? = null
    private var topNavigationTabStrip: NavigationTabStrip? = null
    private var adapter: HomeNoLoggedAdapter? = null

    private var adView: AdView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        try {
            // Logs a Base64 digest of each signing certificate; any failure is only logged and
            // does not stop startup.
            val info = packageManager.getPackageInfo(
                packageName,
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                val hashKey = String(Base64.encode(md.digest(), Base64.DEFAULT), Charsets.UTF_8)
                Log.i(TAG, "printHashKey() Hash Key: $hashKey")
            }
        } catch (e: NoSuchAlgorithmException) {
            Log.e(TAG, "printHashKey()", e)
        } catch (e: Exception) {
            Log.e(TAG, "printHashKey()", e)
        }

        if (securityManager.isLogged) {
            // Routing on session.active; value 3 opens BlockedActivity without finishing, so this
            // screen stays underneath it in the back stack.
            if (securityManager.session!!.active == 0) {
                StepActivity.openForResult(this, 4)
            } else if (securityManager.session!!.active == 1) {
                MainActivity.open(this)
                finish()
            } else if (securityManager.session!!.active == 3) {
                BlockedActivity.open(this)

            } else {
                logout()
            }
        } else {
            topNavigationTabStrip = findViewById(R.id.TopNavigation) as NavigationTabStrip
            content = findViewById(R.id.content) as ViewPager

            adView = findViewById(R.id.adView) as AdView
            // The pager and tab strip are wired only when both views exist in the layout, so a
            // missing view skips the tabs instead of throwing.
            if (content != null && topNavigationTabStrip != null) {
                adapter = HomeNoLoggedAdapter(supportFragmentManager)
                content!!.adapter = adapter
                topNavigationTabStrip!!.setViewPager(content)
            }
            // This activity is both the context and the callback, so the result comes back through
            // runOnUIThread.
            GetAdvertisingTask(this, this).execute()


            RatingDialog.Builder(this)
                .title(getString(R.string.rating_title))
                .threshold(5f)
                .session(1)
                .formTitle(getString(R.string.submit_feedback))
                .formHint(getString(R.string.tell_us_where_we_can_improve))
                .formSubmitText(getString(R.string.submit))
                .formCancelText(getString(R.string.cancel))
                .onRatingBarFormSumbit(object : RatingDialog.Builder.RatingDialogFormListener {
                    // Submitted feedback opens an email chooser addressed to the developer string,
                    // with the feedback text as the body.
                    override fun onFormSubmitted(feedback: String) {
                        ShareCompat.IntentBuilder.from(this@InitActivity)
                            .setType("message/rfc822")
                            .addEmailTo(getString(R.string.email_developer))
                            .setSubject(getString(R.string.subject))
                            .setText(feedback)
                            .setChooserTitle("")
                            .startChooser()
                    }
                }).build().show()


            // A splash result other than RESULT_OK finishes this activity in onActivityResult.
            SplashActivity.open(this, 2)
        }
    }



    override fun showLogin() {
        // The login result arrives as request code 3 and is routed by session.active in
        // onActivityResult.
        AuthenticatorActivity.openForResult(this, 3)
    }

    /**
     * Marks the app logged out and removes stored accounts before reopening a fresh InitActivity,
     * which then takes the logged-out branch; the current instance is finished.
     */
    private fun logout() {
        AccountUtil.setLoggedOut(this, true)
        securityManager.removeAccounts()
        open(this)
        finish()
    }

    override fun runOnUIThread(result: Advertising?) {
        // Skips the update when the activity is closing, so the ad view is not touched after
        // finish.
        if (!isFinishing) {
            ads = result
            loadAds()
        }
    }

    override fun runOnUIThread(e: Exception?) {
        // Advertising load errors are ignored
    }

    private fun loadAds() {
        adView!!.visibility = View.VISIBLE
        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    /**
     * Request 4 without RESULT_OK finishes every activity in this task, so leaving the step flow
     * closes the app.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {

            2 -> if (resultCode != Activity.RESULT_OK) {
                finish()
            }

            3 -> if (resultCode == Activity.RESULT_OK) {
                // Same routing as onCreate but with no fallback: an active value other than 0, 1
                // or 3 leaves this screen as it is.
                if (securityManager.session!!.active == 0) {
                    StepActivity.openForResult(this, 4)
                } else if (securityManager.session!!.active == 1) {
                    MainActivity.open(this)
                    finish()
                } else if (securityManager.session!!.active == 3) {
                    BlockedActivity.open(this)

                }
            }
            4 -> if (resultCode == Activity.RESULT_OK) {
                MainActivity.open(this)
                finish()
            } else {
                ActivityCompat.finishAffinity(this)
            }
        }
        // super runs after the local handling, so BaseActivity also receives every result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun hasAccount(): Boolean {
        return true
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return 0
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_main
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_init
    }

    override fun getImageId(): Int {
        return 0
    }

    companion object {

        /**
         * Shared across all instances and kept for the process lifetime; here it is set only when
         * the background advertising task succeeds.
         */
        var ads: Advertising? = null

        fun open(parent: BaseActivity) {
            val intent = Intent(parent, InitActivity::class.java)
            val options = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, intent, options.toBundle())

        }
    }
}
