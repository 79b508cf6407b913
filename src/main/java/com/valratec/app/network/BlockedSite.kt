/*
 * Pairs a site pattern with an optional label that may be null.
 */
package com.valratec.app.network

data class BlockedSite(
    val pattern: String = "",
    val label: String? = null
)
