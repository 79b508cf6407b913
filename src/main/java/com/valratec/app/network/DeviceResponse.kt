/*
 * Holds one device's reported status, with property names matching the snake_case JSON keys that
 * Gson reads. Every parameter has a default, so a key missing from the JSON takes that default.
 */
package com.valratec.app.network

import com.google.gson.annotations.SerializedName

/**
 * The daily screenshot count is read from either "screenshots_count_today" or "screenshots_today".
 * The permission flags default to true, so a missing key reads as enabled.
 */
data class DeviceResponse(
    val id: String = "",
    val name: String = "Child Device",
    val registered_at: String = "",
    val last_ping: String = "",
    val is_online: Boolean = false,
    val last_screenshot_at: String? = null,
    @SerializedName(value = "screenshots_count_today", alternate = ["screenshots_today"])
    val screenshots_today: Int = 0,
    val last_screenshot_url: String? = null,
    val last_screenshot_tag: String? = null,
    val last_screenshot_reason: String? = null,
    val screen_on: Boolean? = null,
    // Current foreground-app context.
    val current_app_label: String? = null,
    val current_app_since: String? = null,
    val current_app_updated_at: String? = null,
    // Permission state flags.
    val accessibility_enabled: Boolean = true,
    val usage_stats_enabled: Boolean = true,
    val device_admin_enabled: Boolean = true,
    val battery_exemption_enabled: Boolean = true,
    val gemini_ai_opt_in: Boolean = false,
    val app_version: String? = null,
    val model: String? = null
)
