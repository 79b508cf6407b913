/*
 * Holds the goal and limit settings sent in an update, from screen-time minutes and wind-down
 * times to per-app and per-category limits.
 */
package com.valratec.app.network

/**
 * Every field except is_active defaults to null; is_active is true unless the caller sets it
 * false.
 */
data class UpdateGoalsPayload(
    val daily_screen_time_limit_minutes: Int? = null,
    val social_limit_minutes: Int? = null,
    val wind_down_start: String? = null,
    val wind_down_end: String? = null,
    val is_active: Boolean = true,
    val walk_alerts_enabled: Boolean? = null,
    val drive_alerts_enabled: Boolean? = null,
    val app_limits: List<AppLimitItem>? = null,
    val category_limits: Map<String, Int>? = null,
    val limit_modes: Map<String, String>? = null,
    val reminder_minutes: Int? = null,
    val always_allowed: List<AllowedApp>? = null,
)
