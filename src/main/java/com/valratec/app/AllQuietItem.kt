/*
 * Wraps the quiet-day content in a full-width outlined card with 16dp rounded corners and 4dp
 * vertical spacing, for use as an item inside a lazy list. All five arguments are forwarded
 * unchanged, so the card holds no state of its own and the day selection and alert lists stay with
 * the caller.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valratec.app.network.AlertResponse

@Composable
internal fun LazyItemScope.AllQuietItem(
    todayKey: String,
    availableDays: List<String>,
    alertsByDay: Map<String, List<AlertResponse>>,
    selectedAlertDay: MutableState<String>,
    alerts: MutableState<List<AlertResponse>>,
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        // The Card content lambda supplies the ColumnScope receiver that AllQuietCardContent
        // requires.
        AllQuietCardContent(
            todayKey,
            availableDays,
            alertsByDay,
            selectedAlertDay,
            alerts
        )
    }
}
