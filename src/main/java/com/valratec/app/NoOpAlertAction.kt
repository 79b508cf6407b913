/*
 * Alert callback that does nothing, for slots needing no action.
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

private object NoOpAlertAction : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
    }
}
