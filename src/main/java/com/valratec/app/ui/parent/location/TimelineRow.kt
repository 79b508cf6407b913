package com.valratec.app.ui.parent.location

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.time.ZoneId

/** One timeline row: a stay with its time range, or an arrival or departure with its time. */
@Composable
internal fun TimelineRow(entry: TimelineEntry, zone: ZoneId, pinnedPlaceName: String?, onClick: () -> Unit) {
    val (title, time) = when (entry) {
        is TimelineEntry.StayEntry -> pinnedPlaceName.orEmpty() to timeRangeText(entry.stay.start, entry.stay.end, zone)
        is TimelineEntry.PlaceChange ->
            (if (entry.arrived) "Arrived at ${entry.placeName}" else "Left ${entry.placeName}") to clockTime(entry.at, zone)
    }
    Column(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp)) {
        Text(title, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        Text(time, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
