package com.valratec.app.network

/**
 * Used for both sites and pages; url may be null, and the counters default to zero.
 */
data class WebSiteRow(
    val domain: String = "",
    val url: String? = null,
    val visits: Long = 0L,
    val seconds: Long = 0L,
    val last_visit: String? = null,
    val was_blocked: Boolean = false,
    // was_blocked tells that a visit was stopped on the phone; blocked, that a blocked site
    // matches it now.
    val blocked: Boolean = false,
    val category: String = "Website",
    val title: String? = null,
)

