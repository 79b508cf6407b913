package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Archives the alert through the API. After the call succeeds, the
 * alert is removed from the list and "Request ignored" is shown. On
 * failure an error message is shown.
 */
internal class ArchiveAlertAction(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>,
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        // Returns at once; the list and message change later, from the launched coroutine.
        scope.launch {
            try {
                apiService.archiveAlert(alert.id)
                // Reached only if archiveAlert returns without throwing, so a failed call keeps
                // the alert listed.
                alerts.value = alerts.value.filter { it.id != alert.id }
                statusMessage.value = "Request ignored"
            } catch (e: Exception) {
                statusMessage.value = "Couldn't dismiss the request. ${friendlyError(e)}"
            }
        }
    }
}
