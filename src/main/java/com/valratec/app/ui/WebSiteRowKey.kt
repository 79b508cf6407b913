package com.valratec.app.ui

import com.valratec.app.network.WebSiteRow

// Keys the sites list by what a row is, not where it sits.
internal object WebSiteRowKey : (WebSiteRow) -> String {
    /**
     * The URL is preferred and the domain is the fallback. Appending last_visit keeps repeat
     * visits distinct.
     */
    override fun invoke(row: WebSiteRow): String =
        (row.url ?: row.domain) + row.last_visit
}
