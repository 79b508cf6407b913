/*
 * Binds one alert to the grant-minutes callback, so the caller supplies only the minute count.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

internal class GrantMinutesAction(
    private val onGrantMinutes: (AlertResponse, Int) -> Unit,
    private val alert: AlertResponse,
) : (Int) -> Unit {
    override fun invoke(minutes: Int) {
        onGrantMinutes(alert, minutes)
    }
}
