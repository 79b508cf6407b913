/*
 * No-argument callback that clears the pending device-deletion selection to null.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.DeviceResponse

class ClearDeviceToDeleteAction(
    private val deviceToDelete: MutableState<DeviceResponse?>,
) : () -> Unit {
    override fun invoke() {
        deviceToDelete.value = null
    }
}
