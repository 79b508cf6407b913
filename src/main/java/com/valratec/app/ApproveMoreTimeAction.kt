/*
 * Binds approveMoreTime's scope, API service and shared states once, so the object can serve
 * wherever a callback taking an alert and a minute count is expected.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import kotlinx.coroutines.CoroutineScope

/**
 * Passes the alert and the chosen number of minutes to approveMoreTime.
 */
internal class ApproveMoreTimeAction(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>,
) : (AlertResponse, Int) -> Unit {
    override fun invoke(alert: AlertResponse, minutes: Int) {
        // Minutes are forwarded as given, with no range check here.
        approveMoreTime(scope, apiService, alerts, statusMessage, alert, minutes)
    }
}
