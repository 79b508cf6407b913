package com.valratec.app.network

/** One app's minutes within an hour. */
data class HourlyAppRecord(
    val package_name: String = "",
    val app_name: String = "",
    val minutes: Int = 0,
    val category: String = "Utilities",
)
