/*
 * MessageUtil.with(activity).show(...) builds the toast's view in code on each call and shows it
 * through the application context.
 */
package com.branero.m3u.m3u8.core.utils

import android.app.Activity
import android.graphics.Color
import android.graphics.Typeface
import android.support.annotation.ColorRes
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

/** Non-blocking message: a long toast with the title and the text on the given colour. */
object MessageUtil {
    fun with(activity: Activity): Message = Message(activity)

    class Message(private val activity: Activity) {
        fun show(@StringRes title: Int, @StringRes message: Int, @ColorRes color: Int) {
            // Converts 16dp to pixels: on a screen of density 2.0 the padding is 32px on every
            // side.
            val padding = (16 * activity.resources.displayMetrics.density).toInt()
            val box = LinearLayout(activity)
            box.orientation = LinearLayout.VERTICAL
            box.setPadding(padding, padding, padding, padding)
            box.setBackgroundColor(ContextCompat.getColor(activity, color))
            for (text in intArrayOf(title, message)) {
                box.addView(TextView(activity).apply {
                    setText(text)
                    setTextColor(Color.WHITE)
                    // The texts are matched by resource id, so if the same id is passed as title
                    // and message, both lines are bold.
                    if (text == title) setTypeface(typeface, Typeface.BOLD)
                })
            }
            val toast = Toast(activity.applicationContext)
            toast.duration = Toast.LENGTH_LONG
            // Setting a custom view on a toast is deprecated on the platform, hence the
            // suppression.
            @Suppress("DEPRECATION")
            toast.view = box
            toast.show()
        }
    }
}
