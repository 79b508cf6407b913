/*
 * Models timeline rows as either a stay, whose time and coordinates come from its wrapped Stay, or
 * an arrival/departure at a named place with optional coordinates.
 */
package com.valratec.app.ui.parent.location

import java.time.Instant

sealed class TimelineEntry {
    abstract val at: Instant
    /** Coordinates of this entry, if known. */
    abstract val lat: Double?
    abstract val lng: Double?

    data class StayEntry(val stay: Stay) : TimelineEntry() {
        // A stay is timed by its start, not its end.
        override val at get() = stay.start
        override val lat get() = stay.lat
        override val lng get() = stay.lng
    }

    data class PlaceChange(
        override val at: Instant,
        val arrived: Boolean,
        val placeName: String,
        override val lat: Double?,
        override val lng: Double?,
    ) : TimelineEntry()
}
