/*
 * Bundles a device's latest fix, pause and permission state, and places; every field has a
 * default.
 */
package com.valratec.app.network

data class DeviceLocationResponse(
    val latest: LocationFix? = null,
    val paused: Boolean = false,
    val paused_until: String? = null,
    val permission: String? = null,
    val device_location_on: Boolean? = null,
    val places: List<Place> = emptyList(),
    val locate_requested_at: String? = null,
)
