/*
 * Wraps a list of places in one object, empty by default.
 */
package com.valratec.app.network

data class PlacesPayload(
    val places: List<Place> = emptyList(),
)
