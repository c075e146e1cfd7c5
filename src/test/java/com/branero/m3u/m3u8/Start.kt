package com.branero.m3u.m3u8

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import com.branero.m3u.m3u8.ui.activities.InitActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start, as Android does it when the launcher icon is tapped: the backend replacement, the real
 * Applications and its providers, InitActivity from the launcher intent; then prints what shows and writes
 * target/start.png. Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        val app = Support.startApp()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            .addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(InitActivity::class.java, launcher).setup().get()
        val end = System.currentTimeMillis() + 3000
        Support.waitUntil { System.currentTimeMillis() > end }
        val root = activity.window.decorView
        println("Activity: " + activity.javaClass.simpleName)
        println("Texts: " + Support.shownTexts(root))
        var next = shadowOf(activity).nextStartedActivityForResult
        while (next != null) {
            println("Started for result " + next.requestCode + ": " + next.intent.component?.className)
            next = shadowOf(activity).nextStartedActivityForResult
        }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: target/start.png")
    }
}
