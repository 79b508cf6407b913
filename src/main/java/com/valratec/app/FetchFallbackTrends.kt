package com.valratec.app

import com.valratec.app.network.ApiService
import com.valratec.app.network.AppUsageRecord
import com.valratec.app.network.WellbeingTrendPoint
import com.valratec.app.network.WellbeingTrendsResponse
import com.valratec.app.network.safeAppBreakdown
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Locale

/**
 * Builds the [days]-day trend ending on [date] from the daily endpoint, one day at a time, for
 * when the trends call fails. A day counts towards the averages only if it has a score or screen
 * time, as a day the phone never reported has neither.
 */
suspend fun fetchFallbackTrends(
    apiService: ApiService,
    deviceId: String,
    range: String,
    days: Int,
    date: String,
): WellbeingTrendsResponse {
    val end = LocalDate.parse(date)
    val dates = (days - 1 downTo 0).map { end.minusDays(it.toLong()) }
    val daily = dates.map { apiService.getDeviceWellbeing(deviceId, it.toString()) }
    val points = dates.zip(daily) { day, d ->
        WellbeingTrendPoint(
            date = day.toString(),
            day_of_week = day.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.US),
            screen_time_minutes = d.screen_time_minutes,
            pickups = d.pickups,
            walking_minutes = d.walking_minutes,
            driving_events = d.driving_events,
            score = d.daily_score,
        )
    }
    val reported = daily.filter { it.daily_score != null || it.screen_time_minutes > 0 }
    val topApps = reported.flatMap { it.safeAppBreakdown() }
        .groupBy { it.package_name }
        .map { (_, uses) -> uses.first().copy(minutes = uses.sumOf { it.minutes }) }
        .sortedByDescending(AppUsageRecord::minutes)
    return WellbeingTrendsResponse(
        points = points,
        top_apps = topApps,
        days_count = reported.size,
        daily_avg_pickups = reported.sumOf { it.pickups } / maxOf(1, reported.size),
        latest_score = reported.lastOrNull()?.daily_score,
    )
}
