package com.valratec.app.network

/** The parent's pairing code and the name the child gives this phone. */
data class PairPayload(
    val code: String,
    val device_name: String,
)
