package com.valratec.app.ui.parent.location

/** A map camera target: centre, zoom and a token. */
data class MapTarget(val lat: Double, val lng: Double, val zoom: Double, val token: Int)
