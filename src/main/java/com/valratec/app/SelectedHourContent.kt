/*
 * Draws the detail panel for one selected hour of usage. It shows a header row with the time-span
 * label and a pill badge for the hour's total, then one row per app that was active in that hour.
 * The class implements `@Composable () -> Unit`, so an instance can be passed wherever composable
 * content of that shape is expected. Each app row gets its display name and category from
 * AppMetadataResolver. Its swatch colour comes from appColorFor, which receives the package names
 * of topApps, the palette, the app's category and its row index.
 */
package com.valratec.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratec.app.network.AppUsageRecord
import com.valratec.app.network.HourlyUsagePoint
import com.valratec.app.network.safeApps
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * All inputs are fixed at construction, and each call to invoke reads them without changing
 * anything.
 */
internal class SelectedHourContent(
    private val selectedPoint: HourlyUsagePoint,
    private val timeSpanLabel: String,
    private val topApps: List<AppUsageRecord>,
    private val appColorPalette: List<Color>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(Modifier.padding(14.dp)) {
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(timeSpanLabel, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)

                // The pill's look depends on whether total_minutes is above zero. A total of 0
                // gives a surfaceVariant fill with a transparent border, while a total of 12 gives
                // clay at 15% alpha for the fill and 40% for the border. The 999.dp corner radius
                // is larger than half the pill's height, so both ends come out fully rounded.
                Surface(
                    shape = androidx.compose.foundation.shape.RoundedCornerShape(999.dp),
                    color = if (selectedPoint.total_minutes > 0) EnkrovaColors.clay.copy(alpha = 0.15f) else MaterialTheme.colorScheme.surfaceVariant,
                    border = androidx.compose.foundation.BorderStroke(1.dp, if (selectedPoint.total_minutes > 0) EnkrovaColors.clay.copy(alpha = 0.4f) else androidx.compose.ui.graphics.Color.Transparent)
                ) {
                    HourTotalBadge(selectedPoint)
                }
            }

            // The choice between the placeholder and the app rows depends only on the list
            // returned by safeApps(), not on total_minutes.
            val activeApps = selectedPoint.safeApps()
            if (activeApps.isEmpty()) {
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "No active screen interaction during this hour",
                    color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
                    style = MaterialTheme.typography.bodySmall,
                    fontStyle = FontStyle.Italic
                )
            } else {
                // The gap here is 10.dp, while the placeholder branch uses 6.dp.
                Spacer(Modifier.height(10.dp))
                activeApps.forEachIndexed { index, app ->
                    val safeName = AppMetadataResolver.resolveAppName(app.package_name, app.app_name)
                    val safeCategory = AppMetadataResolver.resolveCategory(app.package_name, app.category)
                    // The index passed is the row's position within activeApps, not the app's
                    // position within topApps.
                    val color = appColorFor(topApps.map { it.package_name }, appColorPalette, app.package_name, safeCategory, index)

                    // Each row puts the colour swatch, name and category in a group at the start,
                    // and pushes the minute count to the far end with SpaceBetween.
                    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(Modifier.size(10.dp).clip(RoundedCornerShape(3.dp)).background(color))
                            Spacer(Modifier.width(8.dp))
                            Text(safeName, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodySmall)
                            Spacer(Modifier.width(6.dp))
                            Text("• $safeCategory", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp))
                        }
                        // Minutes are printed as-is with an "m" suffix, so 45 shows as "45m" and
                        // 90 shows as "90m" rather than being turned into hours.
                        Text("${app.minutes}m", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }
}
