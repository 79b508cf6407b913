package com.valratec.app

import android.util.Log
import androidx.compose.runtime.MutableState
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.ranges.coerceIn

/**
 * Handles a date picked on the chart: computes how many days ago it was
 * (clamped to 0..60) and switches to "Day" mode for that date.
 */
fun onParentChartDateSelected(
    dateStr: String,
    selectedDayOffset: MutableState<Int>,
    selectedTab: MutableState<String>
) {
    try {
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val targetDate = fmt.parse(dateStr)
        // Both calendars are cut to local midnight so the time of day never changes the day count.
        val todayCal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val targetCal = Calendar.getInstance().apply {
            // If parse returns null, the target stays today, giving offset 0.
            if (targetDate != null) time = targetDate
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // Rounded so a daylight-saving shift between the two midnights doesn't lose a day
        val daysAgo = Math.round((todayCal.timeInMillis - targetCal.timeInMillis) / 86400000.0).toInt()
        // Future dates come out negative and become 0. Anything older than 60 days is pinned to
        // 60.
        selectedDayOffset.value = daysAgo.coerceIn(0, 60)
        selectedTab.value = "Day"
    } catch (e: Exception) {
        // On failure, neither state has been written yet, so the view stays as it was.
        Log.w("ParentAnalytics", "Failed to parse chart date $dateStr: ${e.message}")
    }
}
