/*
 * Screenshot analysis result whose constructor defaults are status "ok", risk level "NONE", no
 * alert, and null tag, reason and URL.
 */
package com.valratec.app.network

data class ScreenshotAnalysisResponse(
    val status: String = "ok",
    val risk_level: String = "NONE",
    val tag: String? = null,
    val reason: String? = null,
    val alerted: Boolean = false,
    val screenshot_url: String? = null
)
