/*
 * Checks DateUtil.getDate() on full and date-only ISO strings and on bad input; month names follow
 * the default locale, so the test pins Locale.US and restores the old one in finally.
 */
package com.branero.m3u.m3u8.core.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.Locale

class DateUtilTest {
    @Test
    fun formatsGoodDatesAndGivesEmptyTextForBadOnes() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.US)
        try {
            assertEquals("March 01, 2019", DateUtil.getDate("2019-03-01T10:00:00.000Z", "MMMM dd, yyyy"))
            assertEquals("2019", DateUtil.getDate("2019-03-01", "yyyy"))
            assertEquals("", DateUtil.getDate("not a date", "yyyy"))
            assertEquals("", DateUtil.getDate("2019-13-45", "yyyy"))
            assertEquals("", DateUtil.getDate(null, "yyyy"))
        } finally {
            Locale.setDefault(locale)
        }
    }
}
