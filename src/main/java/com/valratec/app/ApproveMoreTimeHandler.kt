/*
 * Wraps approveMoreTime as a function of an alert and a minute count. It binds the scope, API
 * service, alert list and status message given at construction, so callers pass only two
 * arguments.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import kotlinx.coroutines.CoroutineScope

class ApproveMoreTimeHandler(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>
) : (AlertResponse, Int) -> Unit {
    override fun invoke(alert: AlertResponse, minutes: Int) {
        approveMoreTime(scope, apiService, alerts, statusMessage, alert, minutes)
    }
}
