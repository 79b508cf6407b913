package com.valratec.app.network

/** Один визит в браузере: хост и сколько секунд на нём провели. */
data class WebVisitIn(
    val url: String,
    val domain: String,
    val browser_package: String?,
    val started_at: Long,
    val duration_seconds: Int,
    val blocked: Boolean = false,
)
