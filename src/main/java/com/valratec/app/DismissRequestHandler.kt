/*
 * Launches dismissAlert for the chosen alert in the given scope, so invoke returns at once while
 * the suspending work runs in a coroutine. The alert list and status message are passed through
 * unchanged.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DismissRequestHandler(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        scope.launch { dismissAlert(apiService, alert, alerts, statusMessage) }
    }
}
