/*
 * Shows a logo and progress dialog while GetPackageTask fetches a PackageUpdate, then reports the
 * outcome to the activity that started it for a result. The task calls back through one of the two
 * runOnUIThread overloads. On success, the result is held for four seconds and then compared with
 * this app's package name. A match returns RESULT_OK. A different package offers a store download
 * and returns RESULT_CANCELED, and a null result also returns RESULT_CANCELED. The fetched
 * PackageUpdate is always attached under the ads extra.
 */
package com.branero.m3u.m3u8.ui.activities

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.crashlytics.android.Crashlytics
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.core.models.PackageUpdate
import com.branero.m3u.m3u8.core.views.DialogPermission
import com.branero.m3u.m3u8.core.views.ProgressDialog
import com.branero.m3u.m3u8.core.workers.GetPackageTask

import io.fabric.sdk.android.Fabric


class SplashActivity : BaseActivity(), BackgroundTaskCallBack<PackageUpdate> {
    val TAG: String = "SplashActivity"
    private var dialog: ProgressDialog? = null

    companion object {

        /**
         * Started for a result so the caller receives the PackageUpdate extra in onActivityResult
         * under requestCode.
         */
        fun open(base: BaseActivity, requestCode: Int) {
            val intent = Intent(base, SplashActivity::class.java)
            base.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        findViewById<ImageView>(R.id.logo).setImageResource(R.mipmap.ic_launcher_round)
        showProgress()
        // This activity is both context and callback, so the task reports back through the
        // runOnUIThread overloads below.
        GetPackageTask(this, this).execute()
    }

    override fun getToolbarId(): Int {
        return 0
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back is reported as unhandled and never reaches the superclass handling, so back does
        // not close the splash while the check runs.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            return false
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }

    override fun getToolbarTitleId(): Int {
        return 0
    }

    override fun getAppBarId(): Int {
        return 0
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_splash
    }

    override fun hasAccount(): Boolean {
        return false
    }

    override fun runOnUIThread(result: PackageUpdate?) {
        if(!isFinishing) {
            // The delay keeps the splash visible for 4000 ms after the result arrives. The
            // isFinishing check happens before posting, not when the delayed block runs.
            findViewById<LinearLayout>(R.id.background).postDelayed({
                dismissProgress()
                val data = Intent()
                data.putExtra("com.lanlalor.mobile.framework:ads", result)
                if(result != null) {
                    // packageApp is dereferenced with !!, so a non-null result must carry a
                    // package name.
                    if(result.packageApp!!.equals(packageName)) {
                        setResult(Activity.RESULT_OK, data)
                        finish()
                    } else {
                        showDialogDownload(result, data)
                    }
                } else {
                    setResult(Activity.RESULT_CANCELED, data)
                    finish()
                }

            }, 4000)
        }
    }

    /**
     * Either button ends the splash with RESULT_CANCELED and the same data. Only accept also opens
     * the store page for result's package first.
     */
    private fun showDialogDownload(result: PackageUpdate?, data: Intent) {
        val listener = object : View.OnClickListener {
            override fun onClick(v: View) {
                if(v.id == R.id.accept) {
                    downloadApp(this@SplashActivity, result!!.packageApp!!)
                    setResult(Activity.RESULT_CANCELED, data)
                    finish()
                }else {
                    setResult(Activity.RESULT_CANCELED, data)
                    finish()
                }
            }

        }

        var dialog = DialogPermission(this, listener, getString(R.string.download_title), getString(R.string.download_description))
        dialog.setGif(R.mipmap.download)
        dialog.show()
    }

    /**
     * On failure, the activity finishes without setResult, so the caller gets the default
     * RESULT_CANCELED with no data.
     */
    override fun runOnUIThread(e: Exception?) {
        dismissProgress()
        finish()
    }


    private fun showProgress() {
        if(!isFinishing) {
            // Only creates a dialog when none exists, so repeated calls never stack dialogs.
            if(dialog == null) {
                dialog = ProgressDialog(this)
                dialog!!.show()
            }
        }
    }

    private fun dismissProgress() {
        if(!isFinishing) {
            if(dialog != null) {
                if(dialog!!.isShowing) {
                    dialog!!.dismiss()
                    // Cleared only after a dismiss, so showProgress can create a new dialog later.
                    dialog = null
                }
            }
        }
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun onDestroy() {
        dismissProgress()
        super.onDestroy()
    }

    /**
     * Tries the market: scheme first and falls back to the https store page when no activity
     * handles it.
     */
    private fun downloadApp(context: Context, packageName: String) {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (anfe: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }
}
