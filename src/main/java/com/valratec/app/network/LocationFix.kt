package com.valratec.app.network

/** A recorded position; accuracy and time may be unknown. */
data class LocationFix(
    val lat: Double = 0.0,
    val lng: Double = 0.0,
    val accuracy_m: Float? = null,
    val recorded_at: String? = null,
)
