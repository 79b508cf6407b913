package com.valratec.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.HourlyUsagePoint
import com.valratec.app.network.WellbeingTrendsResponse
import com.valratec.app.network.safeAppBreakdown
import com.valratec.app.network.safeHourlyUsage
import com.valratec.app.ui.components.WeeklyDateScrubber
import com.valratec.app.ui.theme.EnkrovaColors
import java.util.Calendar
import java.util.Locale

/**
 * The analytics Day view: the 7-day scrubber, the day's score and screen time, the hourly chart
 * with the tapped hour's apps, the day's apps and its driving events.
 */
@Composable
fun ColumnScope.ParentAnalyticsDayContent(
    wb: DailyWellbeingResponse,
    deviceName: String,
    selectedCalendar: Calendar,
    selectedDayOffset: MutableState<Int>,
    selectedHour: MutableState<Int>,
) {
    WeeklyDateScrubber(selectedOffset = selectedDayOffset.value, onSelectOffset = { selectedDayOffset.value = it })
    val totalMins = wb.screen_time_minutes
    val dailyLimit = wb.goals?.takeIf { it.is_active }?.daily_screen_time_limit_minutes
    Card(Modifier.fillMaxWidth()) {
        ParentAnalyticsCardContent(
            wb.daily_score, wb, deviceName, wb.coaching_summary, selectedCalendar,
            dailyLimit, totalMins, selectedDayOffset, totalMins / 60, totalMins % 60,
        )(this)
    }

    // The day's apps, most used first, give the chart and the hour's list their colours.
    val appColorPalette = listOf(
        EnkrovaColors.clay, EnkrovaColors.sage, EnkrovaColors.caution,
        EnkrovaColors.slate, EnkrovaColors.good, EnkrovaColors.clayLight,
    )
    val dayApps = wb.safeAppBreakdown().sortedByDescending { it.minutes }
    val points = wb.safeHourlyUsage()
    Text("Hour by hour", style = MaterialTheme.typography.titleMedium)
    LazyRow(Modifier.fillMaxWidth()) {
        items(24, contentType = HourlyAppUsageChartContentType) { index ->
            with(
                HourlyBarItem(
                    (0..23).toList(), points, selectedHour,
                    points.maxOfOrNull { it.total_minutes }?.coerceAtLeast(1) ?: 1,
                    dayApps.map { it.package_name }, appColorPalette,
                )
            ) { invoke(index) }
        }
    }
    val hour = selectedHour.value
    if (hour >= 0) {
        Card(Modifier.fillMaxWidth()) {
            SelectedHourContent(
                points.find { it.hour == hour } ?: HourlyUsagePoint(hour, 0, emptyList()),
                String.format(Locale.US, "%02d:00 – %02d:00", hour, (hour + 1) % 24),
                dayApps, appColorPalette,
            )()
        }
    }

    if (dayApps.isNotEmpty()) {
        Text("Apps used", style = MaterialTheme.typography.titleMedium)
        val maxMinutes = dayApps.first().minutes.coerceAtLeast(1)
        dayApps.forEach { app ->
            // The day's list has no per-day average, so it needs no trend.
            Card(Modifier.fillMaxWidth()) { with(AppUsageCardContent(app, maxMinutes, WellbeingTrendsResponse())) { invoke() } }
        }
    }
    Card(Modifier.fillMaxWidth()) { ParentAnalyticsDrivingCard(wb) }
}
