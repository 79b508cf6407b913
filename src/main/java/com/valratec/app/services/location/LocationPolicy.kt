package com.valratec.app.services.location

import com.valratec.app.network.LocationPoint
import com.valratec.app.ui.parent.location.distanceMeters

/** Limits on what the child's phone keeps queued while it can't upload. */
object LocationPolicy {
    /** Positions kept at most; a day offline at one fix every few minutes fits. */
    const val MAX_POINTS = 500

    /** [existing] followed by [add], keeping only the newest [max] items. */
    fun <T> appendCapped(existing: List<T>, add: List<T>, max: Int = MAX_POINTS): List<T> =
        (existing + add).takeLast(max)

    /**
     * GPS and the network both report: a fix within a minute and 50 m of the last one kept adds
     * nothing the parent could see.
     */
    fun isWorthKeeping(last: LocationPoint?, next: LocationPoint): Boolean =
        last == null || next.recorded_at - last.recorded_at >= 60_000L ||
            distanceMeters(last.lat, last.lng, next.lat, next.lng) >= 50.0
}
