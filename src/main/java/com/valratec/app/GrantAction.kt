/*
 * Binds one alert to the grant callback, making it a no-argument click handler.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

internal class GrantAction(
    private val onGrant: (AlertResponse) -> Unit,
    private val alert: AlertResponse,
) : () -> Unit {
    override fun invoke() {
        onGrant(alert)
    }
}
