package com.valratec.app.network

/**
 * Property names mirror JSON keys. category falls back to "Utilities" when omitted in code.
 */
data class AppUsageRecord(
    val package_name: String = "",
    val app_name: String = "",
    val minutes: Int = 0,
    val category: String = "Utilities",
    val icon_url: String? = null
)
