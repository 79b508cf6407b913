package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError

/** Archives a request the parent ignores; it leaves the list once the server has it. */
suspend fun dismissAlert(
    apiService: ApiService,
    alert: AlertResponse,
    alerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>,
) {
    try {
        // The alert is removed locally only after archiveAlert returns without throwing.
        // On failure the list is left unchanged and the alert stays visible.
        apiService.archiveAlert(alert.id)
        alerts.value = alerts.value.filter { it.id != alert.id }
        statusMessage.value = "Request ignored"
    } catch (e: Exception) {
        statusMessage.value = "Couldn't dismiss the request. ${friendlyError(e)}"
    }
}
