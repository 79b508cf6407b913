package com.valratec.app.network

/**
 * What the server has for this phone: a parent's temporary unlock, the parent-code secret, the
 * privacy break, a parent's "Locate now" and a screen check the parent asked for. Absent values
 * are null.
 */
data class HeartbeatResponse(
    val guard_unlock_until: String? = null,
    val parent_code_secret: String? = null,
    val privacy_break_until: String? = null,
    val locate_requested_at: String? = null,
    val screenshot_requested_at: String? = null,
)
