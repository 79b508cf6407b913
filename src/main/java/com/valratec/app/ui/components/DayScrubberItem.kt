package com.valratec.app.ui.components

/**
 * One day tile in the day scrubber.
 */
data class DayScrubberItem(
    val offset: Int,
    val dayOfWeekAbbr: String,
    val dayNumber: String,
    val dateString: String,
    val isToday: Boolean
)
