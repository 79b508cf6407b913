/*
 * Launches one coroutine in the caller's scope that asks the server to grant the minutes, then
 * writes two shared Compose states: the alert list and the status line.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.network.GrantPayload
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Grants [minutes] of extra time for a more-time request; the request leaves the list once granted. */
fun approveMoreTime(
    scope: CoroutineScope,
    apiService: ApiService,
    alerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>,
    alert: AlertResponse,
    minutes: Int,
) {
    scope.launch {
        try {
            // The list changes only after this call returns. If the call throws, the catch leaves
            // the alert in place, so it can be approved again.
            apiService.grantAlertWithMinutes(alert.id, GrantPayload(minutes))
            // Filtering by id drops every entry with that id and keeps the others in their order.
            alerts.value = alerts.value.filter { it.id != alert.id }
            statusMessage.value = "Approved: $minutes more minutes for ${alert.device_name ?: "Child"}"
        } catch (e: Exception) {
            statusMessage.value = "Couldn't approve the request. ${friendlyError(e)}"
        }
    }
}
