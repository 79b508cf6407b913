package com.valratec.app.network

/** A day of positions and place arrivals/departures. */
data class LocationHistoryResponse(
    val points: List<LocationFix> = emptyList(),
    val events: List<PlaceEvent> = emptyList(),
)
