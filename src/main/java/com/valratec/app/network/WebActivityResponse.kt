/*
 * Holds web activity for one range as rows of sites and pages, plus the blocked sites and site
 * limits.
 */
package com.valratec.app.network

data class WebActivityResponse(
    val range: String = "today",
    val sites: List<WebSiteRow> = emptyList(),
    val pages: List<WebSiteRow> = emptyList(),
    val blocked_sites: List<BlockedSite> = emptyList(),
    val site_limits: List<SiteLimit> = emptyList(),
    val reminder_minutes: Int = 5,
)
