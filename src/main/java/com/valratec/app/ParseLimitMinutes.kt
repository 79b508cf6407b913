package com.valratec.app

/**
 * Reads a daily limit field: blank means no limit (null, no error); otherwise whole minutes
 * within one day, or an error for the field.
 */
fun parseLimitMinutes(text: String): Pair<Int?, String?> {
    if (text.isBlank()) return null to null
    val minutes = text.trim().toIntOrNull()
    if (minutes == null || minutes !in 1..1440) return null to "Enter minutes from 1 to 1440, or leave it blank"
    return minutes to null
}
