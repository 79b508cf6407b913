package com.valratec.app.ui.parent.location

import com.valratec.app.network.Place
import java.time.Instant

/** A stay at one location between [start] and [end], optionally matched to a [place]. */
data class Stay(val start: Instant, val end: Instant, val lat: Double, val lng: Double, val place: Place?)
