/*
 * Groups a device's time limits, wind-down window, alert switches and app and site lists into one
 * immutable value whose every field has a default.
 */
package com.valratec.app.network

/**
 * Collections default to empty but stay nullable, so readers must handle null too.
 */
data class DeviceGoalsSummary(
    val daily_screen_time_limit_minutes: Int? = null,
    val social_limit_minutes: Int? = null,
    val wind_down_start: String? = null,
    val wind_down_end: String? = null,
    val is_active: Boolean = false,
    val walk_alerts_enabled: Boolean = false,
    val drive_alerts_enabled: Boolean = false,
    val app_limits: List<AppLimitItem>? = emptyList(),
    val category_limits: Map<String, Int>? = emptyMap(),
    val privacy_until: String? = null,
    val blocked_sites: List<BlockedSite>? = emptyList(),
    val site_limits: List<SiteLimit>? = emptyList(),
    val extra_time_until: String? = null,
    val limit_modes: Map<String, String>? = emptyMap(),
    val always_allowed: List<AllowedApp>? = emptyList(),
    val reminder_minutes: Int = 5,
)
