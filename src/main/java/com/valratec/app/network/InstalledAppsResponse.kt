package com.valratec.app.network

/** The apps a child's phone last reported, and when; updated_at is null before any report. */
data class InstalledAppsResponse(
    val apps: List<AllowedApp> = emptyList(),
    val updated_at: String? = null,
)
