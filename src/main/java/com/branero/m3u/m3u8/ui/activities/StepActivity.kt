/*
 * Hosts a sequence of fragments in R.id.fragments, starting with InformationFragmet, and is
 * started for a result. Back presses go first to the current fragment. When the fragment does not
 * consume a press, the back stack is popped, or the activity finishes with RESULT_CANCELED once
 * the stack is empty.
 */
package com.branero.m3u.m3u8.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.lanlalor.framework.activities.BaseActivity
import com.lanlalor.framework.fragments.BaseFragment
import com.crashlytics.android.Crashlytics
import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.ui.fragments.authenticator.InformationFragmet

import io.fabric.sdk.android.Fabric

class StepActivity : BaseActivity(){

    val TAG = "StepActivity"

    companion object {

        /**
         * Started for a result, so the caller learns through requestCode that the steps were left
         * with RESULT_CANCELED.
         */
        fun openForResult(base: BaseActivity, requestCode: Int) {
            val intent = Intent(base, StepActivity::class.java)
            base.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Fabric.with(this, Crashlytics())
        // commitNowAllowingStateLoss adds the fragment synchronously, so onKeyDown can find it
        // immediately. It also does not throw if state was already saved. A recreated activity
        // keeps the step it restored.
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.fragments, InformationFragmet.newInstance()).commitNowAllowingStateLoss()
    }

    override fun getToolbarId(): Int {
        return R.id.toolbar
    }

    override fun getToolbarTitleId(): Int {
        return R.id.title
    }

    override fun getAppBarId(): Int {
        return R.id.toolbar_step
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_step
    }

    override fun getImageId(): Int {
        return 0
    }

    override fun hasAccount(): Boolean {
        return true
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            // The fragment in the container must be a BaseFragment, because the cast and the !!
            // throw otherwise.
            val fragment:BaseFragment? = supportFragmentManager.findFragmentById(R.id.fragments) as BaseFragment
            if(!fragment!!.onBackPressed()) {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
            }
            // Back is always consumed here, so the superclass never handles it.
            return true
        } else {
            return super.onKeyDown(keyCode, event)
        }
    }
    }
