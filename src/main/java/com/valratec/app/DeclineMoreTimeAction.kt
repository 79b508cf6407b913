/*
 * Binds declineMoreTime's scope, API service and both shared states once, so the object can serve
 * as a callback that needs only the alert.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the alert to declineMoreTime.
 */
internal class DeclineMoreTimeAction(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>,
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        // Each call reuses the same alert list and status states.
        declineMoreTime(scope, apiService, alerts, statusMessage, alert)
    }
}
