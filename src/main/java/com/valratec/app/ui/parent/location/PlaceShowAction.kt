/*
 * Callable that hands its captured Place to onShow each time it runs.
 */
package com.valratec.app.ui.parent.location

import com.valratec.app.network.Place

internal class PlaceShowAction(private val onShow: (Place) -> Unit, private val place: Place) : () -> Unit {
    override fun invoke() {
        onShow(place)
    }
}
