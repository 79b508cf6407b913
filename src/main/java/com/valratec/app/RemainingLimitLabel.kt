package com.valratec.app

import kotlin.math.abs

/** The daily-limit badge: minutes left while under the limit, minutes over once past it. */
fun remainingLimitLabel(remaining: Int): String {
    val m = abs(remaining)
    val time = if (m >= 60) "${m / 60}h ${m % 60}m" else "${m}m"
    return when {
        remaining > 0 -> "$time left"
        remaining == 0 -> "Limit reached"
        else -> "$time over"
    }
}
