/*
 * Builds a device's list key by prefixing its id, for example id 7 becomes dev_7.
 */
package com.valratec.app

import com.valratec.app.network.DeviceResponse

object DeviceKeyFunction : (DeviceResponse) -> String {
    override fun invoke(dev: DeviceResponse): String = "dev_${dev.id}"
}
