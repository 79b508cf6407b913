/*
 * Immutable value pairing lat/lng with an optional accuracyM and a label.
 */
package com.valratec.app.ui.parent.location

data class MapFix(val lat: Double, val lng: Double, val accuracyM: Float?, val label: String)
