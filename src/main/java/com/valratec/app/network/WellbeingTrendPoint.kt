/*
 * Holds one trend entry: date, weekday, usage totals and a score that defaults to null.
 */
package com.valratec.app.network

data class WellbeingTrendPoint(
    val date: String = "",
    val day_of_week: String = "",
    val screen_time_minutes: Int = 0,
    val pickups: Int = 0,
    val walking_minutes: Int = 0,
    val driving_events: Int = 0,
    val score: Int? = null,
)
