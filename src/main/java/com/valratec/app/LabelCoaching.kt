package com.valratec.app

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The coaching summary with the day it speaks of, since the latest coaching may be from an earlier
 * day than the one shown; null when there is no summary.
 */
fun labelCoaching(summary: String?, date: String?): String? {
    if (summary.isNullOrBlank()) return null
    val day = runCatching { LocalDate.parse(date) }.getOrNull() ?: return summary
    val label = when (day) {
        LocalDate.now() -> "Today"
        LocalDate.now().minusDays(1) -> "Yesterday"
        else -> day.format(DateTimeFormatter.ofPattern("EEE d MMM", Locale.getDefault()))
    }
    return "$label: $summary"
}
