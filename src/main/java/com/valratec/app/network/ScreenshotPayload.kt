/*
 * Screenshot data carrying a Base64 image string and timestamp, plus optional package and date, a
 * safety flag, and optional local nsfw scores.
 */
package com.valratec.app.network

data class ScreenshotPayload(
    val package_name: String? = null,
    val timestamp: Long = 0L,
    val image_base64: String = "",
    val date: String? = null,
    val is_immediate_safety: Boolean = false,
    val local_nsfw_explicit: Float? = null,
    val local_nsfw_suggestive: Float? = null
)
