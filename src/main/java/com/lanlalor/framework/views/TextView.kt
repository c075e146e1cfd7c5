package com.lanlalor.framework.views

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

/** The app's text view, used in layouts under this name. */
open class TextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs)
