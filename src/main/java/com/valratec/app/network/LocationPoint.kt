package com.valratec.app.network

/** A position queued on the child's phone; recorded_at is epoch milliseconds, as in PlaceEventPayload. */
data class LocationPoint(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val accuracy_m: Float? = null,
    val recorded_at: Long = 0L,
)
