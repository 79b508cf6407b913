/*
 * Draws one column of an hourly usage chart inside a lazy list: a minutes label, a fixed-height
 * bar built from stacked per-app segments, and an hour label. The class holds data shared by every
 * column and the selected-hour state, and invoke renders the column for one lazy index. Tapping a
 * column writes its hour into selectedHour, which every column reads to decide its highlight. Each
 * segment is scaled against the same maxMinutesInAnyHour, so bar heights can be compared across
 * hours.
 */
package com.valratec.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratec.app.network.HourlyUsagePoint
import com.valratec.app.network.safeApps
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * items maps a lazy-list index to an hour, and points may leave some hours out; topApps and
 * appColorPalette are passed to appColorFor unchanged.
 */
internal class HourlyBarItem(
    private val items: List<Int>,
    private val points: List<HourlyUsagePoint>,
    private val selectedHour: MutableState<Int>,
    private val maxMinutesInAnyHour: Int,
    private val topApps: List<String>,
    private val appColorPalette: List<Color>
) {
    @Composable
    fun LazyItemScope.invoke(index: Int) {
            val hour = items[index]
            // An hour with no matching point gets a zero-minute point with no apps, so it still
            // renders as an empty bar with a dot label.
            val point = points.find { it.hour == hour } ?: HourlyUsagePoint(hour, 0, emptyList())
            val isSelected = hour == selectedHour.value
            val totalMins = point.total_minutes
            // Turns a 24-hour value into a short 12-hour label, for example 0 gives 12a, 9 gives
            // 9a, 12 gives 12p and 17 gives 5p.
            val hourLabel = when {
                hour == 0 -> "12a"
                hour < 12 -> "${hour}a"
                hour == 12 -> "12p"
                else -> "${hour - 12}p"
            }
            // Clicking stores this hour in the shared state, so every column that reads
            // selectedHour recomposes and the highlight moves here.
            Column(
                modifier = Modifier
                    .clickable { selectedHour.value = hour }
                    .padding(horizontal = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Shows the total as, for example, 45m, or a faint dot when the hour has no
                // minutes.
                Text(
                    text = if (totalMins > 0) "${totalMins}m" else "•",
                    fontSize = 10.sp,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    modifier = Modifier.height(16.dp),
                    color = if (totalMins > 0) {
                        if (isSelected) {
                            EnkrovaColors.clay
                        } else {
                            MaterialTheme.colorScheme.onSurface
                        }
                    } else {
                        MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)
                    },
                )
                Spacer(modifier = Modifier.height(4.dp))
                // Every segment height is a fraction of this fixed height.
                val barHeight = 110.dp
                // Bottom alignment here and Arrangement.Bottom below keep the stack anchored to
                // the bottom of the bar, and the rounded clip trims any part of the stack that
                // grows taller than the bar.
                Box(
                    modifier = Modifier
                        .width(28.dp)
                        .height(barHeight)
                        .clip(RoundedCornerShape(6.dp))
                        .background(if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.45f))
                        .then(if (isSelected) Modifier.border(1.5.dp, EnkrovaColors.clay, RoundedCornerShape(6.dp)) else Modifier),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // Without minutes or apps the bar stays as an empty track.
                    if (totalMins > 0 && point.safeApps().isNotEmpty()) {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            verticalArrangement = Arrangement.Bottom,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Stack apps from bottom to top
                            point.safeApps().reversed().forEachIndexed { appIdx, app ->
                                val segmentRatio = (app.minutes.toFloat() / maxMinutesInAnyHour).coerceIn(0.04f, 1.0f)
                                // With a maximum of 60, an app with 30 minutes gets 0.5 of 110dp,
                                // which is 55dp, while an app with 1 minute gets about 0.017,
                                // which is raised to 0.04, or 4.4dp, so it stays visible.
                                val segmentHeight = barHeight * segmentRatio
                                // appIdx counts positions in the reversed list, so it starts at
                                // the last app that safeApps returns.
                                val color = appColorFor(
                                    apps = topApps,
                                    palette = appColorPalette,
                                    packageName = app.package_name,
                                    category = app.category,
                                    index = appIdx
                                )
                                
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .height(segmentHeight)
                                        .background(color)
                                        .padding(bottom = 0.5.dp)
                                )
                            }
                        }
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))
                // The selected hour gets a clay pill with white text, and the other hours get a
                // transparent background.
                Surface(
                    color = if (isSelected) EnkrovaColors.clay else Color.Transparent,
                    shape = RoundedCornerShape(4.dp),
                ) {
                    Text(
                        text = hourLabel,
                        fontSize = 10.sp,
                        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                        color = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurface,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 3.dp)
                    )
                }
            }
        
    }
}
