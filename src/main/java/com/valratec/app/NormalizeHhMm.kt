package com.valratec.app

/** "H:mm" or "HH:mm" on the 24-hour clock as "HH:mm"; null when blank or not such a time. */
fun normalizeHhMm(text: String): String? {
    val match = Regex("""(\d{1,2}):(\d{2})""").matchEntire(text.trim()) ?: return null
    val (hours, minutes) = match.destructured.toList().map { it.toInt() }
    if (hours > 23 || minutes > 59) return null
    return "%02d:%02d".format(hours, minutes)
}
