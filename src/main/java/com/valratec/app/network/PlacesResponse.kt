/*
 * Pairs a list of places with a Long rev value, defaulting to empty and zero.
 */
package com.valratec.app.network

data class PlacesResponse(
    val places: List<Place> = emptyList(),
    val rev: Long = 0L,
)
