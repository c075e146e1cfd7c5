package com.branero.m3u.m3u8.core.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object DateUtil {
    /**
     * Formats the calendar day of a backend date ("2019-03-01" or "2019-03-01T10:00:00.000Z") with
     * [pattern] in the default locale; null or unreadable text gives "".
     */
    fun getDate(date: String?, pattern: String): String {
        if (date == null || date.length < 10) return ""
        return try {
            val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { isLenient = false }.parse(date.substring(0, 10))
            SimpleDateFormat(pattern, Locale.getDefault()).format(day!!)
        } catch (e: ParseException) {
            ""
        }
    }
}
