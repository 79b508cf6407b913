package com.valratec.app

import com.valratec.app.network.DeviceResponse
import com.valratec.app.network.parseServerInstant
import java.time.Duration
import java.time.Instant

/** Minutes since the phone last reported its screen off; null while it is on or hasn't said. */
fun screenOffMinutesAgo(device: DeviceResponse): Long? {
    if (device.screen_on != false) return null
    val reportedAt = parseServerInstant(device.last_ping) ?: return null
    return Duration.between(reportedAt, Instant.now()).toMinutes()
}
