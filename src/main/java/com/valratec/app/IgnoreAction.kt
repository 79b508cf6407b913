/*
 * Binds one alert to the ignore callback, making it a no-argument click handler.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

internal class IgnoreAction(
    private val onIgnore: (AlertResponse) -> Unit,
    private val alert: AlertResponse,
) : () -> Unit {
    override fun invoke() {
        onIgnore(alert)
    }
}
