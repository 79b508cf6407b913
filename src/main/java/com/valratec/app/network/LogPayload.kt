package com.valratec.app.network

/** One diagnostic log line. */
data class LogPayload(
    val level: String = "INFO",
    val message: String = "",
)
