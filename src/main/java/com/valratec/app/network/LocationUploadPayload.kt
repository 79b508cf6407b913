package com.valratec.app.network

/** Queued positions sent in one batch. */
data class LocationUploadPayload(
    val points: List<LocationPoint> = emptyList(),
)
