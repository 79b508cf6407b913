/*
 * Returns a callback that stores the chosen alert as the one to mark safe.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse

fun SetAlertToMarkSafe(alertToMarkSafeState: MutableState<AlertResponse?>): (AlertResponse) -> Unit {
    return { a -> alertToMarkSafeState.value = a }
}
