package com.valratec.app.network

/** Queued positions sent in one batch, with the phone's location permission and switch as they are. */
data class LocationUploadPayload(
    val points: List<LocationPoint> = emptyList(),
    val permission: String? = null,
    val device_location_on: Boolean? = null,
)
