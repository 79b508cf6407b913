/*
 * Archives an alert on the server in a coroutine. It then moves the alert from the live list to
 * the front of the archived list and reports the outcome in the status message.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ArchiveAlertHandler(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val archivedAlerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        scope.launch {
            try {
                apiService.archiveAlert(alert.id)
                // Both lists change only after archiveAlert returns without throwing, so a failed
                // call leaves them as they were.
                alerts.value = alerts.value.filter { it.id != alert.id }
                archivedAlerts.value = listOf(alert.copy(is_archived = true)) + archivedAlerts.value
                // Uses "Child" when the alert has no device name.
                val childName = alert.device_name ?: "Child"
                statusMessage.value = "Alert for $childName dismissed."
            } catch (e: Exception) {
                statusMessage.value = "Couldn't dismiss the alert. ${friendlyError(e)}"
            }
        }
    }
}
