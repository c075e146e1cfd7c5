package com.lanlalor.framework.managers

import android.content.Context
import android.support.annotation.StringRes

/** Builds a request URL: the base URL string followed by the route string formatted with its args. */
class RouterBuilder(private val context: Context, @StringRes private val baseUrl: Int) {
    fun build(@StringRes route: Int, vararg args: Any?): String =
        context.getString(baseUrl) + if (args.isEmpty()) context.getString(route) else context.getString(route, *args)
}
