package com.valratec.app

import androidx.compose.runtime.MutableState

/** Hides the device-admin disclosure, then requests device admin, in that order. */
internal class DeviceAdminDisclosureConfirm(
    private val onRequestDeviceAdmin: () -> Unit,
    private val showDeviceAdminDisclosure: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Cleared before the request, so the disclosure stays hidden even if it throws.
        showDeviceAdminDisclosure.value = false
        onRequestDeviceAdmin()
    }
}
