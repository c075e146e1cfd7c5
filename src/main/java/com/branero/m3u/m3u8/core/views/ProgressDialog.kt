package com.branero.m3u.m3u8.core.views

import android.app.Dialog
import android.content.Context
import android.view.Window
import com.branero.m3u.m3u8.R

/** A plain dialog with a spinning progress bar, shown while a task runs. */
class ProgressDialog(context: Context) : Dialog(context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_progress)
    }
}
