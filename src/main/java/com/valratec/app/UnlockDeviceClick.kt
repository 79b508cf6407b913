/*
 * Marks the bound device as the pending unlock target in shared state; it sends no request itself.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.DeviceResponse

class UnlockDeviceClick(
    private val dev: DeviceResponse,
    private val deviceToUnlock: MutableState<DeviceResponse?>
) : () -> Unit {
    override fun invoke() {
        deviceToUnlock.value = dev
    }
}
