package com.valratec.app

import java.time.LocalDate

/** The coaching summary, led by its day when that isn't today; null when there is no summary. */
fun labelCoaching(summary: String?, date: String?): String? {
    val text = summary?.trim()?.ifEmpty { null } ?: return null
    if (date.isNullOrBlank() || date == LocalDate.now().toString()) return text
    return "${formatAlertDayLabel(date)}: $text"
}
