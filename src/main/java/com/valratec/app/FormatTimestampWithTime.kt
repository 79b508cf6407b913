package com.valratec.app

import com.valratec.app.network.parseServerInstant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

/** A server timestamp as local date and time, e.g. "Mar 4, 9:05 PM"; blank or unreadable gives "". */
fun formatTimestampWithTime(timestamp: String?): String {
    val instant = parseServerInstant(timestamp) ?: return ""
    return DateTimeFormatter.ofPattern("MMM d, h:mm a", Locale.getDefault())
        .format(instant.atZone(ZoneId.systemDefault()))
}
