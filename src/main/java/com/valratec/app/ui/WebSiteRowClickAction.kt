package com.valratec.app.ui

import androidx.compose.runtime.MutableState
import com.valratec.app.network.WebSiteRow

// A tap on a site row: in Domains view it drills into that site's pages; in
// Pages view the row is a page, so it opens the menu.
internal class WebSiteRowClickAction(
    private val row: WebSiteRow,
    private val showPages: MutableState<Boolean>,
    private val siteFilter: MutableState<String?>,
    private val menuFor: MutableState<WebSiteRow?>,
) : () -> Unit {
    override fun invoke() {
        // In Domains view the row is a whole site, so a tap narrows the list to it.
        if (!showPages.value) {
            // Drill from Domains into that site's pages.
            siteFilter.value = row.domain
            // The filter is set first, so Pages view opens already narrowed.
            showPages.value = true
        } else {
            // siteFilter is left as it is.
            menuFor.value = row
        }
    }
}
