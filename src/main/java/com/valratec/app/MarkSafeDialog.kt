package com.valratec.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.network.MarkSafeRequest
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Asks how to mark [alertToMarkSafe] safe: this alert only, or (when it names an app) that app from
 * now on. Once the server has it the alert moves to the archive and the dialog closes.
 */
@Composable
fun MarkSafeDialog(
    alertToMarkSafe: MutableState<AlertResponse?>,
    scope: CoroutineScope,
    apiService: ApiService,
    alerts: MutableState<List<AlertResponse>>,
    archivedAlerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>,
) {
    val alert = alertToMarkSafe.value ?: return
    val alwaysAllow = remember(alert.id) { mutableStateOf(false) }
    AlertDialog(
        onDismissRequest = { alertToMarkSafe.value = null },
        title = { Text("Mark as safe") },
        text = {
            Column {
                MarkSafeDialogContent(alwaysAllow)
                alert.package_name?.let { app ->
                    Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                        RadioButton(selected = alwaysAllow.value, onClick = { alwaysAllow.value = true })
                        Column(Modifier.padding(start = 6.dp)) {
                            Text("Always allow this app", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
                            Text("Add $app to the safety exceptions.", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = {
                scope.launch {
                    try {
                        apiService.markAlertSafe(alert.id, MarkSafeRequest(always_allow = alwaysAllow.value))
                        alerts.value = alerts.value.filter { it.id != alert.id }
                        archivedAlerts.value = listOf(alert.copy(is_archived = true)) + archivedAlerts.value
                        statusMessage.value = "Marked safe."
                        alertToMarkSafe.value = null
                    } catch (e: Exception) {
                        statusMessage.value = "Couldn't mark it safe. ${friendlyError(e)}"
                    }
                }
            }) { Text("Mark safe") }
        },
        dismissButton = { TextButton(onClick = { alertToMarkSafe.value = null }) { Text("Cancel") } },
    )
}
