/*
 * Deletes the selected device. The API call runs in the given scope, and only after it succeeds
 * are the local device and alert lists and the status message updated. Any failure posts an error
 * message and leaves the selection set; only a full success clears it.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.network.DeviceResponse
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteDeviceAction(
    private val scope: CoroutineScope,
    private val deviceToDelete: MutableState<DeviceResponse?>,
    private val apiService: ApiService,
    private val devices: MutableState<List<DeviceResponse>>,
    private val alerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // With nothing selected there is nothing to delete, so no coroutine is started.
        val dev = deviceToDelete.value ?: return
        scope.launch {
            try {
                apiService.deleteDevice(dev.id)
            } catch (e: Exception) {
                statusMessage.value = "Could not remove device. ${friendlyError(e)}"
                // Skips the local cleanup, so the lists stay as they were when the server removal
                // failed.
                return@launch
            }
            try {
                // Drop the removed device and its alerts from the local lists
                devices.value = devices.value.filter { it.id != dev.id }
                // With dev.id 2, devices with ids 1, 2, 3 become 1, 3, and every alert whose
                // device_id is 2 is dropped too.
                alerts.value = alerts.value.filter { it.device_id != dev.id }
                statusMessage.value = "'${dev.name}' was removed."
                deviceToDelete.value = null
            } catch (e: Exception) {
                statusMessage.value = "Could not remove device. ${friendlyError(e)}"
            }
        }
    }
}
