/*
 * Shows a centred screen-time summary: a period heading, the average per day, and a line with
 * totals and pickups. The caller passes hours and remaining minutes already split. This code only
 * formats them, and it reads the selected tab to name the period.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratec.app.network.WellbeingTrendsResponse
import com.valratec.app.ui.theme.EnkrovaColors

@Composable
fun ColumnScope.ParentAnalyticsStatsContent(
    avgHours: Int,
    avgRemMins: Int,
    totalHours: Int,
    totalRemMins: Int,
    response: WellbeingTrendsResponse,
    selectedTab: MutableState<String>
) {
    Column(
        modifier = Modifier
            .padding(horizontal = 18.dp, vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Any tab value other than exactly "Week" is labelled as a 30-day average, including an
        // unexpected string.
        Text(
            if (selectedTab.value == "Week") "7-DAY AVERAGE SCREEN TIME" else "30-DAY AVERAGE SCREEN TIME",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.sp
        )
        Spacer(Modifier.height(6.dp))
        // Hours are left out when zero: avgHours 0 with avgRemMins 45 gives "45m / day", while 2
        // with 5 gives "2h 5m / day".
        Text(
            (if (avgHours > 0) "${avgHours}h " else "") + "${avgRemMins}m / day",
            style = MaterialTheme.typography.displayMedium.copy(fontSize = 32.sp),
            color = EnkrovaColors.clay,
            fontWeight = FontWeight.ExtraBold
        )
        Spacer(Modifier.height(4.dp))
        // Unlike the average, the total always shows hours, as in "Total 0h 40m". The day count
        // and pickups are printed straight from the response.
        Text(
            "Total ${totalHours}h ${totalRemMins}m across ${response.days_count} days • Avg ${response.daily_avg_pickups} pickups/day",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
