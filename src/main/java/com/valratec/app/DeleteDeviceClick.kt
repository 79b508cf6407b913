/*
 * Marks the bound device as the pending deletion target in shared state; it sends no request
 * itself.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.DeviceResponse

class DeleteDeviceClick(
    private val dev: DeviceResponse,
    private val deviceToDelete: MutableState<DeviceResponse?>
) : () -> Unit {
    override fun invoke() {
        deviceToDelete.value = dev
    }
}
