/*
 * Binds one alert to the mark-safe callback, making it a no-argument click handler.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

internal class MarkSafeAction(
    private val onMarkSafe: (AlertResponse) -> Unit,
    private val alert: AlertResponse,
) : () -> Unit {
    override fun invoke() {
        onMarkSafe(alert)
    }
}
