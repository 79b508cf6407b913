/*
 * Holds one device's wellbeing figures for a single date, with counts defaulting to zero and
 * nested summaries, score and coaching text left null when absent.
 */
package com.valratec.app.network

/**
 * List fields default to empty lists but are declared nullable, so callers must handle both null
 * and empty; score_is_live defaults to false.
 */
data class DailyWellbeingResponse(
    val device_id: String = "",
    val date: String = "",
    val screen_time_minutes: Int = 0,
    val pickups: Int = 0,
    val walking_minutes: Int = 0,
    val driving_events: Int = 0,
    val app_breakdown: List<AppUsageRecord>? = emptyList(),
    val goals: DeviceGoalsSummary? = null,
    val glass_box_reflection: GlassBoxReflection? = null,
    val daily_score: Int? = null,
    val coaching_summary: String? = null,
    val hourly_usage: List<HourlyUsagePoint>? = emptyList(),
    val score_is_live: Boolean = false,
    val score_factors: List<String>? = emptyList(),
    val coaching_date: String? = null
)
