package com.valratec.app.ui.parent.location

import com.valratec.app.network.Place

internal class PlaceNotifyLeaveToggle(private val onToggle: (Int, Place) -> Unit, private val index: Int, private val p: Place) : () -> Unit {
    override fun invoke() {
        // Flips only notify_leave on a copy; p itself is not changed.
        onToggle(index, p.copy(notify_leave = !p.notify_leave))
    }
}
