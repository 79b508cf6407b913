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
)
