/*
 * Draws one app's usage entry for a card: its icon, a cleaned-up name, a category badge, its total
 * time and a bar comparing its minutes with `maxMinutes`. The class holds the usage record, that
 * maximum and the trends response. It offers two nearly identical layouts as `ColumnScope` member
 * extensions. `Content()` also shows an average-per-day label beside the badge. `invoke()` instead
 * gives the name block the spare width and cuts long names to one line. Because these are member
 * extensions, a caller needs both a `ColumnScope` receiver and this object in scope, for example
 * by calling them inside `with(card) { ... }` within a `Column`.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.valratec.app.network.AppUsageRecord
import com.valratec.app.network.WellbeingTrendsResponse
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * `maxMinutes` is the denominator for the progress bar, so it should be the largest minute count
 * among the listed apps. `response` is read only for `days_count`, which `Content()` uses for the
 * daily average.
 */
internal class AppUsageCardContent(
    private val app: AppUsageRecord,
    private val maxMinutes: Int,
    private val response: WellbeingTrendsResponse,
) {
    /**
     * In this layout the name can wrap, and the left block takes its natural width. The daily
     * average sits in the same row as the category badge.
     */
    @Composable
    fun ColumnScope.Content() {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically
            ) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // The name, category and badge style are resolved here, inside the composable,
                    // and recomputed on each recomposition. Icon and badge both take the cleaned
                    // values, so they stay consistent with each other.
                    val cleanName = AppMetadataResolver.resolveAppName(app.package_name, app.app_name)
                    val cleanCategory = AppMetadataResolver.resolveCategory(app.package_name, app.category)
                    // The style is looked up from the resolved category rather than
                    // `app.category`. Any correction made by `resolveCategory` therefore also
                    // decides the badge colours.
                    val catStyle = AppMetadataResolver.getCategoryStyle(cleanCategory)
                    AppIconView(
                        packageName = app.package_name,
                        appName = cleanName,
                        category = cleanCategory,
                        iconUrl = app.icon_url,
                        modifier = Modifier.size(38.dp)
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        Text(
                            text = cleanName,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(modifier = Modifier.height(3.dp))
                        // This is integer division, so the result truncates: 250 minutes over 7
                        // days shows "~35m", not 35.7. A `days_count` of 0 or less is raised to 1,
                        // which avoids dividing by zero; in that case the full total is shown as
                        // the daily figure.
                        val avgPerDay = app.minutes / maxOf(1, response.days_count)
                        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                            // A 999.dp corner radius is larger than half the badge height, so the
                            // ends are fully rounded into a pill.
                            Surface(
                                shape = RoundedCornerShape(999.dp),
                                color = catStyle.containerColor,
                                border = BorderStroke(0.8.dp, catStyle.borderColor)
                            ) {
                                CategoryBadgeContent(catStyle, cleanCategory)
                            }
                            Text(
                                text = "• ~${avgPerDay}m / day",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
                            )
                        }
                    }
                }
                // Total time is split into whole hours and leftover minutes. For example, 135
                // minutes gives "2h 15m", while 45 minutes stays "45m" because the hours part is
                // zero.
                val appHours = app.minutes / 60
                val appRemMins = app.minutes % 60
                Text(
                    text = if (appHours > 0) "${appHours}h ${appRemMins}m" else "${app.minutes}m",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            // Core progress bar footprint (Usage vs Maximum app duration visualization footprint)
            val ratio = (app.minutes.toFloat() / maxMinutes).coerceIn(0.05f, 1.0f)
            LinearProgressIndicator(
                progress = ratio,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp),
                color = EnkrovaColors.clay,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        }
    }

    /**
     * As an `operator invoke`, this layout can be drawn by calling the object like a function from
     * a `ColumnScope`. It omits the daily average that `Content()` shows.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(14.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = androidx.compose.foundation.layout.Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // `weight(1f)` makes this block take whatever width the trailing time text leaves.
                // A long name therefore cannot push the total off the right edge.
                Row(
                    modifier = Modifier.weight(1f),
                    horizontalArrangement = androidx.compose.foundation.layout.Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    val cleanName = AppMetadataResolver.resolveAppName(app.package_name, app.app_name)
                    val cleanCategory = AppMetadataResolver.resolveCategory(app.package_name, app.category)
                    val catStyle = AppMetadataResolver.getCategoryStyle(cleanCategory)
                    AppIconView(
                        packageName = app.package_name,
                        appName = cleanName,
                        category = cleanCategory,
                        iconUrl = app.icon_url,
                        modifier = Modifier.size(38.dp)
                    )
                    Spacer(Modifier.width(12.dp))
                    // The nested weight lets the text column fill the space after the 38.dp icon
                    // and 12.dp spacer. That fixed width is what lets the ellipsis below take
                    // effect.
                    Column(modifier = Modifier.weight(1f)) {
                        // The name is held to a single line and ends with an ellipsis when it
                        // overflows the weighted width.
                        Text(
                            text = cleanName,
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        Spacer(Modifier.height(3.dp))
                        // Here the badge sits alone under the name, with no per-day label beside
                        // it.
                        Surface(
                            shape = RoundedCornerShape(999.dp),
                            color = catStyle.containerColor,
                            border = androidx.compose.foundation.BorderStroke(width = 0.8.dp, color = catStyle.borderColor)
                        ) {
                            CategoryBadgeContent(catStyle, cleanCategory)
                        }
                    }
                }
                val appHours = app.minutes / 60
                val appRemainingMins = app.minutes % 60
                Text(
                    text = if (appHours > 0) "${appHours}h ${appRemainingMins}m" else "${app.minutes}m",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(Modifier.height(8.dp))
            // This uses the same clamp as `Content()`: bars never drop below 5% or go past 100% of
            // `maxMinutes`.
            val ratio = (app.minutes.toFloat() / maxMinutes).coerceIn(0.05f, 1f)
            LinearProgressIndicator(
                progress = ratio,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(5.dp),
                color = com.valratec.app.ui.theme.EnkrovaColors.clay,
                trackColor = MaterialTheme.colorScheme.surfaceVariant
            )
        }
    }
}
