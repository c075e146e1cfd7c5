package com.branero.m3u.m3u8.core.views

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.branero.m3u.m3u8.R

/**
 * Image, title, text and two buttons (R.id.accept, R.id.cancel). Either click closes the dialog
 * and goes to [listener], which tells them apart by id.
 */
class DialogPermission(context: Context, private val listener: View.OnClickListener,
                       title: String, description: String) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_permission)
        (findViewById<TextView>(R.id.dialog_title)).text = title
        (findViewById<TextView>(R.id.dialog_description)).text = description
        val click = View.OnClickListener { v ->
            dismiss()
            listener.onClick(v)
        }
        findViewById<View>(R.id.accept).setOnClickListener(click)
        findViewById<View>(R.id.cancel).setOnClickListener(click)
    }

    fun setGif(res: Int) {
        findViewById<ImageView>(R.id.dialog_image).setImageResource(res)
    }
}
