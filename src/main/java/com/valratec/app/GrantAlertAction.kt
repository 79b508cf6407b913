package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError

suspend fun grantAlertAction(
    apiService: ApiService,
    a: AlertResponse,
    alerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>
) {
    try {
        apiService.grantAlert(a.id)
        // The alert is removed only after grantAlert succeeds. Unlike dismissal, no archived copy
        // is kept.
        alerts.value = alerts.value.filter { it.id != a.id }
        statusMessage.value = grantedMessage(a)
    } catch (e: Exception) {
        statusMessage.value = "Could not grant. ${friendlyError(e)}"
    }
}
