/*
 * Draws one summary row for phone use at driving speeds from a wellbeing response: an icon tile, a
 * title with a status line, and the event count at the right edge. Every part reads the same
 * value, treating a null response or a null count as zero. When that value is above zero, the
 * tile, the status sentence and the count all switch to warning styling together.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.DailyWellbeingResponse

/* ── Section: Vehicle Transit Speed Events ────────────────────────────── */
// Content of the driving-events card; called inside the card's column scope.
@Composable
fun ColumnScope.ParentAnalyticsDrivingCard(wb: DailyWellbeingResponse?) {
    // SpaceBetween pushes the label group and the count to opposite ends of the padded row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // A weight of 1f gives the icon and texts all the width the count does not need, so long
        // text wraps rather than pushing the count out of view.
        Row(modifier = Modifier.weight(1f), verticalAlignment = Alignment.CenterVertically) {
            // The tile tint depends on the count: with 3 events it is the caution colour at 15%
            // alpha, and with 0 or null it is surfaceVariant.
            Surface(
                modifier = Modifier.size(38.dp),
                shape = RoundedCornerShape(10.dp),
                color = if ((wb?.driving_events ?: 0) > 0) com.valratec.app.ui.theme.EnkrovaColors.caution.copy(0.15f)
                        else MaterialTheme.colorScheme.surfaceVariant
            ) {
                // With a null content description, accessibility services rely on the texts beside
                // the icon.
                Icon(
                    Icons.Filled.DirectionsCar, null,
                    modifier = Modifier.padding(8.dp)
                )
            }
            Spacer(Modifier.width(12.dp))
            Column {
                Text("Vehicle Transit Speed Events", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                // This uses the same above-zero test as the tile, so the sentence and the tint
                // always agree.
                Text(
                    if ((wb?.driving_events ?: 0) > 0) "Screen interacted with at driving speeds" else "No phone use recorded at driving speeds",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall
                )
            }
        }
        // A missing response shows "0" in onSurface, while a count of 2 shows "2" in the alert
        // colour.
        Text(
            "${wb?.driving_events ?: 0}",
            color = if ((wb?.driving_events ?: 0) > 0) com.valratec.app.ui.theme.EnkrovaColors.alert else MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
    }
}
