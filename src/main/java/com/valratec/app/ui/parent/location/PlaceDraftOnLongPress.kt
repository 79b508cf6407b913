/*
 * Handles a long press at a map coordinate by starting a new unnamed place draft with a null
 * index, or by setting a limit message instead when the places list is already at MAX_PLACES.
 */
package com.valratec.app.ui.parent.location

import androidx.compose.runtime.MutableState
import com.valratec.app.network.Place

internal class PlaceDraftOnLongPress(private val places: MutableState<List<Place>>, private val placeMessage: MutableState<String?>, private val draft: MutableState<PlaceDraft?>) : (Double, Double) -> Unit {
    override fun invoke(lat: Double, lng: Double) {
        if (places.value.size >= MAX_PLACES) {
            placeMessage.value = "You can save up to 10 places. Delete one to add another."
        } else {
            draft.value = PlaceDraft(Place(name = "", lat = lat, lng = lng), index = null)
        }
    }
}
