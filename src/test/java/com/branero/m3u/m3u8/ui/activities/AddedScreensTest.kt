/*
 * After Support.startApp and Support.signIn(3), InitActivity must start BlockedActivity. That
 * screen must show exactly the blocked-login message and the exit label, and a click on exit must
 * finish it.
 */
package com.branero.m3u.m3u8.ui.activities

import com.branero.m3u.m3u8.R
import com.branero.m3u.m3u8.Support
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The blocked-account screen that InitActivity opens. */
@RunWith(RobolectricTestRunner::class)
class AddedScreensTest {

    @Before
    fun start() { Support.startApp() }

    /**
     * Takes the intent the host last started from its Robolectric shadow and checks its target
     * class. It then builds and sets up the target with that same intent, so the new screen
     * receives whatever extras the host put in. The shadow hands each started intent out once, so
     * a second call reads the next one.
     */
    private fun <T : android.app.Activity> follow(host: android.app.Activity, cls: Class<T>): T {
        val next = shadowOf(host).nextStartedActivity
        assertEquals(cls.name, next.component!!.className)
        return Robolectric.buildActivity(cls, next).setup().get()
    }

    @Test
    fun blockedAccountIsToldAndCanLeave() {
        Support.signIn(3)
        val init = Robolectric.buildActivity(InitActivity::class.java).setup().get()
        val blocked = follow(init, BlockedActivity::class.java)
        // The texts are compared as an ordered list, so an extra visible text or a different order
        // fails the test.
        assertEquals(listOf(blocked.getString(R.string.error_login_blocked), blocked.getString(R.string.blocked_exit)),
            Support.shownTexts(blocked.window.decorView))
        blocked.findViewById<android.view.View>(R.id.exit).performClick()
        assertTrue(blocked.isFinishing)
    }
}
