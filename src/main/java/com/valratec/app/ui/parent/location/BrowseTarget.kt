package com.valratec.app.ui.parent.location

/** The spot of the timeline row the parent tapped. */
data class BrowseTarget(val lat: Double, val lng: Double)
