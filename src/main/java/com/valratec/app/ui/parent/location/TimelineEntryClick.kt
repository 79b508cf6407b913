package com.valratec.app.ui.parent.location

import androidx.compose.runtime.MutableState

/** Shows a timeline row's spot on the map; an event whose place was deleted has none. */
internal fun timelineEntryClick(
    entry: TimelineEntry,
    tokenState: MutableState<LocationToken?>,
    targetState: MutableState<BrowseTarget?>,
) {
    val lat = entry.lat ?: return
    val lng = entry.lng ?: return
    targetState.value = BrowseTarget(lat, lng)
    tokenState.value = LocationToken((tokenState.value?.serial ?: 0) + 1)
}
