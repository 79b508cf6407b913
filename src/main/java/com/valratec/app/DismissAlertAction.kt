package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError

suspend fun dismissAlertAction(
    apiService: ApiService,
    a: AlertResponse,
    alerts: MutableState<List<AlertResponse>>,
    archivedAlerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>
) {
    try {
        apiService.archiveAlert(a.id)
        // Local lists change only after archiveAlert returns. On an exception, both lists stay
        // untouched.
        alerts.value = alerts.value.filter { it.id != a.id }
        // Prepending puts the most recently dismissed alert first.
        archivedAlerts.value = listOf(a.copy(is_archived = true)) + archivedAlerts.value
        // A null device_name falls back to "Child".
        statusMessage.value = "Alert for ${a.device_name ?: "Child"} dismissed."
    } catch (e: Exception) {
        statusMessage.value = "Couldn't dismiss the alert. ${friendlyError(e)}"
    }
}
