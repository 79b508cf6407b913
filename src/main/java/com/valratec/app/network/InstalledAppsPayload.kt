package com.valratec.app.network

/** The launchable apps of the child's phone. */
data class InstalledAppsPayload(
    val apps: List<AllowedApp> = emptyList(),
)
