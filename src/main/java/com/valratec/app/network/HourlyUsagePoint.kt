package com.valratec.app.network

/** Screen time within one hour of the day (0-23), split by app. */
data class HourlyUsagePoint(
    val hour: Int = 0,
    val total_minutes: Int = 0,
    val apps: List<HourlyAppRecord>? = emptyList(),
)
