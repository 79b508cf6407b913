package com.valratec.app.ui.parent.location

import com.valratec.app.network.Place

internal class PlaceNotifyArriveToggle(private val onToggle: (Int, Place) -> Unit, private val index: Int, private val p: Place) : () -> Unit {
    override fun invoke() {
        // Flips only notify_arrive on a copy; p itself is not changed.
        onToggle(index, p.copy(notify_arrive = !p.notify_arrive))
    }
}
