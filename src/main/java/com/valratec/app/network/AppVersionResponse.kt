package com.valratec.app.network

/**
 * version_code 0 with empty apk_url marks a default, unpopulated response.
 */
data class AppVersionResponse(
    val version_code: Int = 0,
    val version_name: String = "1.0.0",
    val apk_url: String = "",
    val changelog: String = ""
)
