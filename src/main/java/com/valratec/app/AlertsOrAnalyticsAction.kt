package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.DeviceResponse

// Jumps to today's alerts when there are any, otherwise opens analytics for the device.
internal fun AlertsOrAnalyticsAction(
    totalAlerts: Int,
    todayKey: String,
    scrollToAlerts: () -> Unit,
    onNavigateToAnalytics: (String, String) -> Unit,
    primaryDev: DeviceResponse,
    selectedAlertDay: MutableState<String>,
): () -> Unit = {
    if (totalAlerts > 0) { selectedAlertDay.value = todayKey; scrollToAlerts() } else { onNavigateToAnalytics(primaryDev.id, primaryDev.name) }
}
