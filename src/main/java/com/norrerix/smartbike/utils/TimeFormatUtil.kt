/*
 * Formats and parses dates with fixed patterns. Each pattern gets one SimpleDateFormat per thread,
 * because a SimpleDateFormat keeps mutable state while it works and cannot be shared between
 * threads.
 */
package com.norrerix.smartbike.utils

import java.text.SimpleDateFormat
import java.util.Date

object TimeFormatUtil {
    //use thread local get simple date format to void  format parse error
    private val dateFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        // Runs the first time a thread calls get(), so each thread builds its own formatter
        // lazily, using the default locale and time zone.
        override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat("yyyy-MM-dd")
        }
    }

    private val dateTimeFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        }
    }

    private val dateWeekNameFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            // E appends the day-of-week name, as text in the default locale.
            return SimpleDateFormat("yyyy-MM-dd E")
        }
    }

    private val timeFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat("HH:mm:ss")
        }
    }

    private val shortTimeFormat: ThreadLocal<SimpleDateFormat> = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat("HH:mm")
        }
    }

    fun formatDate(date: Date): String {
        return dateFormat.get().format(date)
    }

    fun formatDateTime(date: Date): String {
        return dateTimeFormat.get().format(date)
    }

    fun formatDateWeekName(date: Date): String {
        return dateWeekNameFormat.get().format(date)
    }

    fun formatTime(date: Date): String {
        return timeFormat.get().format(date)
    }

    fun formatShortTime(date: Date): String {
        return shortTimeFormat.get().format(date)
    }

    fun parseDate(date: String): Date {
        // Reads a date from the start of the string and throws ParseException if none is found.
        // Any trailing text is ignored, so "2024-05-01 12:00:00" gives midnight of that day in the
        // default zone.
        return dateFormat.get().parse(date)
    }

    fun parseDateTime(dateTime: String): Date {
        return dateTimeFormat.get().parse(dateTime)
    }
}
