/*
 * Declines a more-time request on the server in a new coroutine, then drops it from the shared
 * alert list and reports the outcome through the status message.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.ui.parent.declineRequest
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Declines a more-time request; it leaves the list once the server has it. */
fun declineMoreTime(
    scope: CoroutineScope,
    apiService: ApiService,
    alerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>,
    alert: AlertResponse,
) {
    scope.launch {
        try {
            declineRequest(apiService, alert.id)
            // Runs only after declineRequest returns without throwing, so a failed decline leaves
            // the alert in the list.
            alerts.value = alerts.value.filter { it.id != alert.id }
            statusMessage.value = "Declined ${alert.device_name ?: "Child"}'s request."
        } catch (e: Exception) {
            statusMessage.value = "Couldn't decline the request. ${friendlyError(e)}"
        }
    }
}
