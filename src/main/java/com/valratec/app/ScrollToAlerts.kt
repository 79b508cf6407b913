package com.valratec.app

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

// Scrolls page by page until the alerts header is visible, then animates to it.
suspend fun scrollToAlerts(homeListState: LazyListState) {
    // The 40-step cap ends the search when the header never appears.
    repeat(40) {
        val alertsHeader = homeListState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.key == "alerts_header" }

        if (alertsHeader != null) {
            homeListState.animateScrollToItem(alertsHeader.index)
            return
        }

        // At the end of the list, return without scrolling to the header.
        if (!homeListState.canScrollForward) return
        // Scrolls 80% of the viewport height per step, so a 2000 px viewport moves 1600 px.
        homeListState.scrollBy(homeListState.layoutInfo.viewportSize.height * 0.8f)
    }
}
