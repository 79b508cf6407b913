package com.valratec.app.ui.parent.location

/** One tap on a timeline row: a new one moves the map even when the row's spot is the same. */
data class LocationToken(val serial: Int)
