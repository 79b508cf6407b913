/*
 * Groups usage totals with per-app and per-hour usage lists.
 */
package com.valratec.app.network

/**
 * Every field has a default, so it can be built with no arguments.
 */
data class WellbeingReportPayload(
    val date: String? = null,
    val screen_time_minutes: Int = 0,
    val pickups: Int = 0,
    val walking_minutes: Int = 0,
    val driving_events: Int = 0,
    val app_breakdown: List<AppUsageRecord> = emptyList(),
    val hourly_usage: List<HourlyUsagePoint> = emptyList(),
)
