/*
 * Shows the given list in a read-only dialog that holds no state of its own. Both Close and a
 * dismissal outside the dialog call the same onDismiss.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valratec.app.network.AlertResponse

/** The archive: every alert dealt with, newest first. */
@Composable
fun ArchivedAlertsDialog(archivedAlerts: List<AlertResponse>, onDismiss: () -> Unit) {
    // An empty list gets a plain message instead of an empty LazyColumn. A non-empty list scrolls
    // inside at most 420dp, with its rows built by ArchivedAlertsListContent.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Archived alerts") },
        text = {
            if (archivedAlerts.isEmpty()) Text("Nothing archived yet.")
            else LazyColumn(
                modifier = Modifier.heightIn(max = 420.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                content = ArchivedAlertsListContent(archivedAlerts),
            )
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Close") } },
    )
}
