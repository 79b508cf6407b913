/*
 * Invoked with no arguments, it only sets the shared flag to false; unlike the confirm action,
 * nothing is requested.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

/** Hides the device-admin disclosure. */
internal class DeviceAdminDisclosureDismiss(
    private val showDeviceAdminDisclosure: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showDeviceAdminDisclosure.value = false
    }
}
