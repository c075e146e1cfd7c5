package com.branero.m3u.m3u8

import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branero.m3u.m3u8.core.Applications
import com.google.gson.Gson
import com.lanlalor.framework.managers.SecurityManager
import com.lanlalor.framework.models.Session
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.channels.FileChannel
import java.nio.file.Paths
import java.nio.file.StandardOpenOption

/** What Android and the device give the app before it runs: the backend on loopback and the manifest's providers. */
object Support {

    /** A fresh backend (its data files read anew) and the providers that Robolectric does not create. */
    @Suppress("UNCHECKED_CAST")
    fun startApp(): Applications {
        // One JVM at a time owns the backend's port on this machine: a second test run waits here for the first.
        System.getProperties().computeIfAbsent("backend.lock") {
            FileChannel.open(Paths.get(System.getProperty("java.io.tmpdir"), "backend-8089.lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock()
        }
        backend.BackendServer.stop()
        backend.BackendServer.start()
        val app = RuntimeEnvironment.getApplication() as Applications
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
        for (p in info.providers.orEmpty())
            Robolectric.setupContentProvider(Class.forName(p.name) as Class<ContentProvider>, p.authority)
        return app
    }

    /** Runs the main looper until [done] holds, while the app's background tasks work on their own threads. */
    fun waitUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            Thread.sleep(10)
        }
    }

    /** Waits until no background task is at work any more, then hands what they posted to the screens. */
    fun settle() {
        waitUntil { Thread.getAllStackTraces().keys.none { it.name == "BackgroundTask" && it.state == Thread.State.RUNNABLE } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Stores a signed-in account as the sign-in screen does. */
    fun signIn(active: Int, providerId: String = "1002"): Session {
        val app = RuntimeEnvironment.getApplication()
        val session = Session()
        session.name = "Luis"; session.surname = "Gómez"; session.email = "luis@correo.es"
        session.providerId = providerId; session.active = active
        val data = Bundle()
        data.putString("com.lanlalor.mobile.framework:session", Gson().toJson(session))
        SecurityManager(app).registerAccount(providerId, providerId, data)
        return session
    }

    /** The texts of the views that are shown, in tree order. */
    fun shownTexts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return if (view.text.isNullOrBlank()) emptyList() else listOf(view.text.toString())
        if (view !is ViewGroup) return emptyList()
        return (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
    }
}
