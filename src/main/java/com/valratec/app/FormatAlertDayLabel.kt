package com.valratec.app

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A day key ("2025-03-04") as the alert list names it: "Today", "Yesterday" or "Tue, Mar 4". */
fun formatAlertDayLabel(dayKey: String): String {
    val day = runCatching { LocalDate.parse(dayKey) }.getOrNull() ?: return dayKey
    val today = LocalDate.now()
    return when (day) {
        today -> "Today"
        today.minusDays(1) -> "Yesterday"
        else -> DateTimeFormatter.ofPattern("EEE, MMM d", Locale.getDefault()).format(day)
    }
}
