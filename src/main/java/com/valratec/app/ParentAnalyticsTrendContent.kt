package com.valratec.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratec.app.network.WellbeingTrendsResponse
import com.valratec.app.network.safePoints
import com.valratec.app.network.safeTopApps
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * The analytics Week / Month view: the averages, the balance chip, one bar per day that opens
 * that day, and the top apps with their per-day average.
 */
@Composable
fun ColumnScope.ParentAnalyticsTrendContent(
    trends: WellbeingTrendsResponse,
    selectedDayOffset: MutableState<Int>,
    selectedTab: MutableState<String>,
) {
    val points = trends.safePoints()
    val total = points.sumOf { it.screen_time_minutes }
    val avg = total / maxOf(1, trends.days_count)
    Card(Modifier.fillMaxWidth()) {
        ParentAnalyticsStatsContent(avg / 60, avg % 60, total / 60, total % 60, trends, selectedTab)
    }
    if (trends.latest_score != null) {
        Surface(shape = RoundedCornerShape(999.dp), color = EnkrovaColors.good.copy(alpha = 0.12f)) {
            ParentAnalyticsBalanceLabel(trends)
        }
    }

    // One bar per day; tapping a day opens it in Day.
    val maxDay = points.maxOfOrNull { it.screen_time_minutes }?.coerceAtLeast(1) ?: 1
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(2.dp), verticalAlignment = Alignment.Bottom) {
        points.forEach { p ->
            Column(
                Modifier.weight(1f).clickable { onParentChartDateSelected(p.date, selectedDayOffset, selectedTab) },
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Box(
                    Modifier.fillMaxWidth().height(90.dp * (p.screen_time_minutes.toFloat() / maxDay))
                        .clip(RoundedCornerShape(4.dp)).background(EnkrovaColors.clay)
                )
                Spacer(Modifier.height(4.dp))
                Text(if (points.size <= 7) p.day_of_week.take(1) else p.date.takeLast(2), fontSize = 9.sp, maxLines = 1)
            }
        }
    }

    val topApps = trends.safeTopApps()
    if (topApps.isNotEmpty()) {
        Text("Top apps", style = MaterialTheme.typography.titleMedium)
        val maxMinutes = topApps.maxOf { it.minutes }.coerceAtLeast(1)
        topApps.forEach { app ->
            Card(Modifier.fillMaxWidth()) { with(AppUsageCardContent(app, maxMinutes, trends)) { Content() } }
        }
    }
}
