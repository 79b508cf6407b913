/*
 * Starts a rename for the bound device by storing it as the rename target, filling the input with
 * its current name and clearing any earlier error.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.DeviceResponse

class RenameDeviceClick(
    private val dev: DeviceResponse,
    private val deviceToRename: MutableState<DeviceResponse?>,
    private val renameInput: MutableState<String>,
    private val renameError: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        deviceToRename.value = dev
        renameInput.value = dev.name
        renameError.value = null
    }
}
