/*
 * Draws the header row for one day's group of alerts in a lazy list: a bold label with the day and
 * its alert count, followed by a faint rule that fills the rest of the row.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Divider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.AlertResponse

@Composable
fun LazyItemScope.AlertDayHeader(dayKey: String, dayAlerts: List<AlertResponse>) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label is the formatted day followed by the group size in parentheses, so three
        // alerts give "<day label> (3)" and an empty list gives "(0)".
        Text(
            "${formatAlertDayLabel(dayKey)} (${dayAlerts.size})",
            color = MaterialTheme.colorScheme.primary,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelMedium
        )
        // weight(1f) gives the divider all the width left after the label and the 8 dp gap, so the
        // line runs to the row's end.
        Divider(
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.outline.copy(alpha = 0.4f),
            thickness = 1.dp
        )
    }
}
