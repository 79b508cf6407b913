/*
 * Holds one recorded place event, with its time kept as text.
 */
package com.valratec.app.network

data class PlaceEvent(
    val place_id: String? = null,
    val place_name: String = "",
    val event: String = "arrive",         // "arrive" or "leave"
    val recorded_at: String = "",
)
