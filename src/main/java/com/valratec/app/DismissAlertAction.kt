/*
 * Archives an alert through the API and then moves it from the active list to the front of the
 * archived list, reporting the outcome in the status message.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError

suspend fun dismissAlertAction(
    apiService: ApiService,
    alert: AlertResponse,
    alerts: MutableState<List<AlertResponse>>,
    archivedAlerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>
) {
    try {
        // Local lists change only after archiveAlert returns, so a thrown error leaves both lists
        // untouched and sets only the error message.
        apiService.archiveAlert(alert.id)
        alerts.value = alerts.value.filter { it.id != alert.id }
        archivedAlerts.value = listOf(alert.copy(is_archived = true)) + archivedAlerts.value
        statusMessage.value = "Alert for ${alert.device_name ?: "Child"} dismissed."
    } catch (e: Exception) {
        statusMessage.value = "Couldn't dismiss the alert. ${friendlyError(e)}"
    }
}
