package com.valratec.app.ui.parent.location

import com.valratec.app.network.Place

internal class PlaceNotifyArriveToggle(private val onToggle: (Int, Place) -> Unit, private val index: Int, private val place: Place) : () -> Unit {
    override fun invoke() {
        // Flips only notify_arrive on a copy; place itself is not changed.
        onToggle(index, place.copy(notify_arrive = !place.notify_arrive))
    }
}
