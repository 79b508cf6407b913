/*
 * Derives a key from an alert's id; id 7 gives "alert_7".
 */
package com.valratec.app

import com.valratec.app.network.AlertResponse

object AlertKeyMapper : (AlertResponse) -> Any {
    override fun invoke(alert: AlertResponse): Any = "alert_${alert.id}"
}
