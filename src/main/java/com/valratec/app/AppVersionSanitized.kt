package com.valratec.app

import com.valratec.app.network.AppVersionResponse

/**
 * Gson fills absent or null JSON values with null even where Kotlin says non-null; this puts the
 * declared defaults back and trims the download address.
 */
@Suppress("USELESS_ELVIS", "SENSELESS_COMPARISON")
fun AppVersionResponse.sanitized(): AppVersionResponse = AppVersionResponse(
    version_code = version_code,
    version_name = version_name ?: "1.0.0",
    apk_url = apk_url?.trim() ?: "",
    changelog = changelog ?: "",
)
