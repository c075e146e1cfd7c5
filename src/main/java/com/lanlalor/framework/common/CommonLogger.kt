package com.lanlalor.framework.common

import android.util.Log
import com.lanlalor.framework.enums.LogType

/** Writes to android.util.Log at the level of the LogType. */
object CommonLogger {
    fun log(tag: String, message: String?, type: LogType) {
        Log.println(type.priority, tag, message.toString())
    }

    fun log(tag: String, e: Throwable?, type: LogType) {
        Log.println(type.priority, tag, Log.getStackTraceString(e).ifEmpty { e.toString() })
    }
}
