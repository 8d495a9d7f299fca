/*
 * Decides whether two calendars fall on the same day from their year and day-of-year fields, each
 * read in its own Calendar's time zone. isToday compares against the current default-zone time.
 */
package com.norrerix.smartbike.utils

import java.util.Calendar

object TimeUtil {
    fun isToday(calendar: Calendar): Boolean {
        val now = Calendar.getInstance()
        return isSameDay(now, calendar)
    }

    fun isSameDay(calendar1: Calendar, calendar2: Calendar): Boolean {
        return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR)
    }
}
