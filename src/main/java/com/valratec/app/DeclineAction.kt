/*
 * Binds one alert to the decline callback, making it a no-argument click handler.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

internal class DeclineAction(
    private val onDecline: (AlertResponse) -> Unit,
    private val alert: AlertResponse,
) : () -> Unit {
    override fun invoke() {
        onDecline(alert)
    }
}
