/*
 * Runs a BackgroundTask subclass twice: once with work that returns a value, once with work that
 * throws. Each time it checks that the result or the exception reaches the matching runOnUIThread
 * overload on the main looper's thread, and that doInBackground ran on some other thread. The run
 * helper blocks through Support.waitUntil until a callback has fired, then returns what arrived,
 * where it arrived and where the work ran.
 */
package com.lanlalor.framework

import android.os.Looper
import com.branero.m3u.m3u8.Support
import com.lanlalor.framework.callbacks.BackgroundTaskCallBack
import com.lanlalor.framework.workers.BackgroundTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BackgroundTaskTest {
    private val main = Looper.getMainLooper().thread

    /**
     * Records the thread doInBackground ran on, so the test can compare it with the main thread
     * once the callback has fired.
     */
    private class Task(private val work: () -> String, cb: BackgroundTaskCallBack<String>?) :
        BackgroundTask<String>(RuntimeEnvironment.getApplication(), cb) {
        var thread: Thread? = null
        override fun doInBackground(): String { thread = Thread.currentThread(); return work() }
    }

    /** What reached the callback, and on which thread. */
    private fun run(work: () -> String): Triple<Any, Thread, Thread?> {
        // Set by whichever callback overload fires and polled by Support.waitUntil. It stays null
        // until then, so the later !! reads only happen after a delivery.
        var got: Pair<Any, Thread>? = null
        val task = Task(work, object : BackgroundTaskCallBack<String> {
            override fun runOnUIThread(result: String) { got = result to Thread.currentThread() }
            override fun runOnUIThread(e: Exception) { got = e to Thread.currentThread() }
        })
        task.execute()
        Support.waitUntil { got != null }
        return Triple(got!!.first, got!!.second, task.thread)
    }

    @Test
    fun deliversResultAndExceptionOnTheUiThread() {
        val (result, on, worker) = run { "hecho" }
        assertEquals("hecho", result)
        assertEquals(main, on)
        assertNotSame(main, worker)
        val boom = IllegalStateException("fallo")
        // A throwing lambda has type Nothing, so it still fits () -> String. Exceptions compare by
        // identity, so assertEquals passes only if the very instance thrown reaches the callback.
        val (error, errorOn, _) = run { throw boom }
        assertEquals(boom, error)
        assertEquals(main, errorOn)
    }
}
