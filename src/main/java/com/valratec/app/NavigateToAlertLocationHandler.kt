/*
 * Passes an alert's device id and name (empty if null) to the navigation callback and skips alerts
 * with no device id.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

class NavigateToAlertLocationHandler(
    private val onNavigateToLocation: (String, String) -> Unit
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        alert.device_id?.let { onNavigateToLocation(it, alert.device_name ?: "") }
    }
}
