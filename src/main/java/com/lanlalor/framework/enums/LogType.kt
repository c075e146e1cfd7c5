package com.lanlalor.framework.enums

import android.util.Log

/** Log level of a CommonLogger entry, with its android.util.Log priority. */
enum class LogType(val priority: Int) {
    ERROR(Log.ERROR), INFO(Log.INFO), WARNING(Log.WARN)
}
