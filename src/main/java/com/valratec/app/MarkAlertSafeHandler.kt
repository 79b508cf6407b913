/*
 * Only records the chosen alert in shared state and marks nothing itself.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse

class MarkAlertSafeHandler(
    private val alertToMarkSafe: MutableState<AlertResponse?>
) : (AlertResponse) -> Unit {
    override fun invoke(alert: AlertResponse) {
        alertToMarkSafe.value = alert
    }
}
