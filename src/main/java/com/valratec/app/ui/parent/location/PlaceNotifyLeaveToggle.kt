package com.valratec.app.ui.parent.location

import com.valratec.app.network.Place

internal class PlaceNotifyLeaveToggle(private val onToggle: (Int, Place) -> Unit, private val index: Int, private val place: Place) : () -> Unit {
    override fun invoke() {
        // Flips only notify_leave on a copy; place itself is not changed.
        onToggle(index, place.copy(notify_leave = !place.notify_leave))
    }
}
