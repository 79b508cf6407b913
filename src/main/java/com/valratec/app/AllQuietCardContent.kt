/*
 * Renders the empty-state body of an alerts card for the day held in selectedAlertDay, titled
 * "Today" when that key equals todayKey and otherwise with a formatted day label. When the overall
 * alerts list is non-empty, it also offers a pill button that jumps to the first entry of
 * availableDays that has alerts, or to the "ALL" key when none does. Both MutableState values
 * belong to the caller: this content reads them during composition and the button writes
 * selectedAlertDay, so any composable reading that state recomposes with the new day.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valratec.app.network.AlertResponse

@Composable
internal fun ColumnScope.AllQuietCardContent(
    todayKey: String,
    availableDays: List<String>,
    alertsByDay: Map<String, List<AlertResponse>>,
    selectedAlertDay: MutableState<String>,
    alerts: MutableState<List<AlertResponse>>,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(22.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_brand_logo),
            contentDescription = null,
            modifier = Modifier.size(36.dp)
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Computed once and used by both texts, so the title and the subtitle always name the same
        // day.
        val selectedDayLabel =
            if (selectedAlertDay.value == todayKey) {
                "Today"
            } else {
                formatAlertDayLabel(selectedAlertDay.value)
            }
        Text(
            text = "All Quiet ${selectedDayLabel}",
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "No heads-up or safety flags detected on ${selectedDayLabel}.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // The jump button appears only when some alerts exist at all; with an empty list the card
        // shows just the quiet message.
        if (alerts.value.isNotEmpty()) {
            Spacer(modifier = Modifier.height(14.dp))
            // Point to the first day that has alerts, or to all days if none does.
            val nextDay = availableDays.firstOrNull {
                ((alertsByDay.get(it)?.size ?: 0) > 0)
            } ?: "ALL"
            val nextLabel = if (nextDay == "ALL") "All Days" else
                formatAlertDayLabel(nextDay)
            // Example: availableDays [A, B] with B mapped to 3 alerts gives nextDay B and the text
            // "View <B label> (3)"; if no listed day has alerts but alerts holds 5, it reads "View
            // All Days (5)".
            val nextCount =
                if (nextDay == "ALL") alerts.value.size
                else (alertsByDay.get(nextDay)?.size ?: alerts.value.size)
            OutlinedButton(
                onClick = { selectedAlertDay.value = nextDay },
                shape = RoundedCornerShape(999.dp),
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary),
            ) {
                Text(
                    text = "View ${nextLabel} ($nextCount)",
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
    }
}
