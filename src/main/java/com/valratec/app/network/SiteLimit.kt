/*
 * Time limit in minutes for one domain; mode defaults to "block" but may be null.
 */
package com.valratec.app.network

data class SiteLimit(
    val domain: String = "",
    val limit_minutes: Int = 0,
    val mode: String? = "block"
)
