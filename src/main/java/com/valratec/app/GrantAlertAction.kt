/*
 * Grants an alert through the API. On success it removes the alert from the list and shows the
 * granted message. On failure it sets only an error message. The same steps appear twice: as a
 * suspend function for callers already inside a coroutine, and as a callable class that launches
 * them in its held scope so it can be passed as a list-item callback.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

suspend fun grantAlertAction(
    apiService: ApiService,
    alert: AlertResponse,
    alerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>
) {
    try {
        apiService.grantAlert(alert.id)
        alerts.value = alerts.value.filter { it.id != alert.id }
        statusMessage.value = grantedMessage(alert)
    } catch (e: Exception) {
        statusMessage.value = "Could not grant. ${friendlyError(e)}"
    }
}

/**
 * Grants the alert through the API. On success the alert is removed
 * from the list and the granted message is shown. On failure an error
 * message is shown.
 */
internal class GrantAlertAction(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>,
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        scope.launch {
            try {
                apiService.grantAlert(alert.id)
                // Filtering by id drops every entry with that id and does nothing if the alert is
                // already gone.
                alerts.value = alerts.value.filter { it.id != alert.id }
                statusMessage.value = grantedMessage(alert)
            } catch (e: Exception) {
                statusMessage.value = "Could not grant. ${friendlyError(e)}"
            }
        }
    }
}
