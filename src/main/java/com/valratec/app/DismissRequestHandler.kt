package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DismissRequestHandler(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        scope.launch {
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
    }
}
