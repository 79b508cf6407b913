package com.valratec.app.ui.parent.location

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateMap
import java.time.ZoneId

internal class TimelineItemContent(
    private val items: List<TimelineEntry>,
    private val zone: ZoneId,
    private val tokenState: MutableState<LocationToken?>,
    private val targetState: MutableState<BrowseTarget?>,
    private val addressNames: SnapshotStateMap<String, String>,
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val entry = items[index]
        TimelineRow(
            entry = entry,
            zone = zone,
            pinnedPlaceName =
                (entry as? TimelineEntry.StayEntry)?.let {
                    // The label falls back in order: the place name as "At name", then the cached
                    // address for this stay, then raw coordinates.
                    it.stay.place?.name?.let { n -> "At $n" } ?: addressNames[stayKey(it.stay)] ?: coordinatesText(it.stay.lat, it.stay.lng)
                },
            onClick = remember(entry, tokenState, targetState) { { timelineEntryClick(entry, tokenState, targetState) } },
        )
    }
}
