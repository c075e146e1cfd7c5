package com.lanlalor.framework.views

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.util.AttributeSet

/** The app's text field, used in layouts under this name. */
open class EditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
