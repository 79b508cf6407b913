package com.valratec.app.network

/**
 * Property names stay snake_case so they match the JSON keys directly. mode is nullable.
 */
data class AppLimitItem(
    val package_name: String = "",
    val app_name: String = "",
    val limit_minutes: Int = 0,
    val mode: String? = "block",
)
