/*
 * Wraps dismissAlertAction in an item callback. Each call launches a new coroutine in the given
 * scope, so the call returns at once and several dismissals may run at the same time.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun DismissAlertHandler(
    scope: CoroutineScope,
    apiService: ApiService,
    alerts: MutableState<List<AlertResponse>>,
    archivedAlerts: MutableState<List<AlertResponse>>,
    statusMessage: MutableState<String>
): (AlertResponse) -> Unit {
    return { a ->
        scope.launch {
            dismissAlertAction(apiService, a, alerts, archivedAlerts, statusMessage)
        }
    }
}
