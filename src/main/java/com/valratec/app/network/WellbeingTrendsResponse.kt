package com.valratec.app.network

/**
 * A week or month of daily points. Every field has a default, so an empty response can stand in
 * while loading; days_count is the number of days the averages are taken over.
 */
data class WellbeingTrendsResponse(
    val points: List<WellbeingTrendPoint>? = emptyList(),
    val top_apps: List<AppUsageRecord>? = emptyList(),
    val days_count: Int = 0,
    val daily_avg_pickups: Int = 0,
    val latest_score: Int? = null,
)
