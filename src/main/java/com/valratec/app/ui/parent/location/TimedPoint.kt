package com.valratec.app.ui.parent.location

import java.time.Instant

/** A raw location sample with its timestamp. */
data class TimedPoint(val lat: Double, val lng: Double, val at: Instant)
