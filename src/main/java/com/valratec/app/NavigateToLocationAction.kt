package com.valratec.app

import com.valratec.app.network.AlertResponse

/**
 * Navigates to the alert's device location, passing the device id and
 * name. A missing name is passed as an empty string. Alerts without a
 * device id are ignored.
 */
internal class NavigateToLocationAction(
    private val onNavigateToLocation: (deviceId: String, deviceName: String) -> Unit,
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        // Without a device id nothing is called, so the callback never receives a null id.
        val deviceId = alert.device_id ?: return
        onNavigateToLocation(deviceId, alert.device_name ?: "")
    }
}
