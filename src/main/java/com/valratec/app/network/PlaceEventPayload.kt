/*
 * Carries one place event with a numeric time and optional coordinates.
 */
package com.valratec.app.network

data class PlaceEventPayload(
    val place_id: String = "",
    val event: String = "arrive",
    val recorded_at: Long = 0L,
    val lat: Double? = null,
    val lng: Double? = null,
)
