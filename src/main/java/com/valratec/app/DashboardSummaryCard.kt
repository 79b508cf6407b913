/*
 * Renders a device's dashboard summary as a column of three tappable rows separated by thin
 * dividers. Only the first row shows figures, formatted from the passed screen minutes, unlock
 * count and optional wellbeing response; the other two rows show fixed labels. The caller supplies
 * values that are already computed, and the card only formats them. Taps go back up through the
 * navigation callbacks, and the card keeps no state between recompositions.
 */
package com.valratec.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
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
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.network.safeAppBreakdown
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * Three stacked rows, each opening a different screen for the same device by passing its id and
 * name to its own callback.
 */
@Composable
internal fun DashboardSummaryCard(
    dev: DeviceResponse,
    screenMins: Int,
    pickups: Int,
    wb: DailyWellbeingResponse?,
    onNavigateToAnalytics: (String, String) -> Unit,
    onNavigateToGoals: (String, String) -> Unit,
    onNavigateToWeb: (String, String) -> Unit
) {
    Column {
        // The clickable modifier comes before padding, so the padded margins respond to taps as
        // well as the content.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onNavigateToAnalytics(dev.id, dev.name) }
                .padding(horizontal = 14.dp, vertical = 10.dp),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically
        ) {
            // With weight(1f), the left group takes all the width left after the trailing
            // "Details" link, so the link keeps its natural size at the right edge.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Stats", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(10.dp))
                Column {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        Text("Screen Time & Analytics", style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onSurface)
                        // The badge and its leading spacer appear only when both wb and its
                        // daily_score are non-null. Otherwise the title stands alone.
                        wb?.daily_score?.let { score ->
                            Spacer(Modifier.width(6.dp))
                            // A 999.dp corner radius exceeds half the badge's height, so the shape
                            // becomes a capsule. Its background is the good color at 15% opacity.
                            Surface(shape = RoundedCornerShape(999.dp), color = EnkrovaColors.good.copy(alpha = 0.15f)) {
                                DailyScoreBadge(wb)
                            }
                        }
                    }
                    Spacer(Modifier.height(2.dp))
                    // Integer division and remainder split the minutes: 135 gives "2h 15m", and 0
                    // gives "0h 0m". The singular "unlock" is used only when pickups is exactly 1,
                    // so 0 reads "0 unlocks".
                    Text("${screenMins / 60}h ${screenMins % 60}m  •  $pickups ${if (pickups == 1) "unlock" else "unlocks"}", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                    // A null wellbeing response yields an empty list, which hides the "Top" line
                    // entirely.
                    val apps = wb?.safeAppBreakdown() ?: emptyList()
                    if (apps.isNotEmpty()) {
                        // Takes the first two entries in the order safeAppBreakdown returns them.
                        // A single entry produces one name with no comma, and the one-line limit
                        // below ellipsizes long names.
                        val topAppsStr = apps.take(2).joinToString(", ") { it.app_name }
                        Text(
                            text = "Top: $topAppsStr",
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.5.sp),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Text("Details", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(2.dp))
                // The null contentDescription makes the arrow decorative, so the adjacent
                // "Details" text carries the meaning for accessibility.
                Icon(Icons.Default.ArrowForward, contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.primary)
            }
        }
        // The divider is 0.8.dp thick and uses the outline color at 30% alpha, so it stays faint
        // against the surface.
        Divider(thickness = 0.8.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
        // This row uses 9.dp of vertical padding, slightly less than the 10.dp of the Stats row,
        // so the plain label rows sit a little tighter.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onNavigateToGoals(dev.id, dev.name) }
                .padding(horizontal = 14.dp, vertical = 9.dp),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Goals", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(10.dp))
                Text("Focus Goals & Roost Time", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium)
            }
            // The arrow here is tinted onSurfaceVariant, which is muted compared with the
            // primary-tinted link in the Stats row.
            Icon(Icons.Default.ArrowForward, contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Divider(thickness = 0.8.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))
        // This row follows the same layout as the Goals row: the clickable modifier comes before
        // padding, and a weighted label group is followed by a muted arrow.
        Row(
            Modifier
                .fillMaxWidth()
                .clickable { onNavigateToWeb(dev.id, dev.name) }
                .padding(horizontal = 14.dp, vertical = 9.dp),
            Arrangement.SpaceBetween,
            Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Web", fontSize = 11.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.width(10.dp))
                Text("Web activity & blocked sites", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium)
            }
            Icon(Icons.Default.ArrowForward, contentDescription = null, modifier = Modifier.size(14.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}
