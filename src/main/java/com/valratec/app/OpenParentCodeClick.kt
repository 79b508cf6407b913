/*
 * Passes the bound device's id and then its name to the parent-code callback when clicked.
 */
package com.valratec.app

import com.valratec.app.network.DeviceResponse

class OpenParentCodeClick(
    private val onOpenParentCode: (String, String) -> Unit,
    private val dev: DeviceResponse
) : () -> Unit {
    override fun invoke() {
        onOpenParentCode(dev.id, dev.name)
    }
}
