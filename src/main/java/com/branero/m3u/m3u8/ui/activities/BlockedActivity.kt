/*
 * Launched by BlockedActivity.open from any BaseActivity with a fade, it has no toolbar and no
 * sign-in check, and its exit button and back key take the same finishAffinity path.
 */
package com.branero.m3u.m3u8.ui.activities

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.ActivityOptionsCompat
import android.view.KeyEvent
import android.view.View
import com.lanlalor.framework.activities.BaseActivity
import com.branero.m3u.m3u8.R

/**
 * Tells the user that the account is blocked. Leaving (button or back) closes every activity of
 * the task, so the screens underneath are not shown again.
 */
class BlockedActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.exit).setOnClickListener { ActivityCompat.finishAffinity(this) }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityCompat.finishAffinity(this)
            return true
        }
        // Keys other than back keep their default handling.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The screen needs no account, so BaseActivity never calls showLogin for it.
     */
    override fun hasAccount(): Boolean {
        return false
    }

    override fun getLayoutResourceId(): Int {
        return R.layout.activity_blocked
    }

    /**
     * A toolbar id of 0 means BaseActivity sets no support action bar, and a title id of 0 leaves
     * the title unshown on screen.
     */
    override fun getToolbarId(): Int {
        return 0
    }

    override fun getToolbarTitleId(): Int {
        return 0
    }

    override fun getAppBarId(): Int {
        return 0
    }

    override fun getImageId(): Int {
        return 0
    }

    companion object {
        fun open(parent: BaseActivity) {
            val intent = Intent(parent, BlockedActivity::class.java)
            // Fades in over the caller and fades the caller out, instead of the default
            // transition.
            val options = ActivityOptionsCompat.makeCustomAnimation(parent, android.R.anim.fade_in, android.R.anim.fade_out)
            ActivityCompat.startActivity(parent, intent, options.toBundle())
        }
    }
}
