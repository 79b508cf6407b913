/*
 * Wraps declineMoreTime as a one-argument function of the alert. It binds the scope, API service,
 * alert list and status message given at construction.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import kotlinx.coroutines.CoroutineScope

class DeclineMoreTimeHandler(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        declineMoreTime(scope, apiService, alerts, statusMessage, alert)
    }
}
