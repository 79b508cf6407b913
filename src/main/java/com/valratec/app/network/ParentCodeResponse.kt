package com.valratec.app.network

/** The base32 secret behind a device's rolling parent code; blank when the server has none. */
data class ParentCodeResponse(
    val secret: String = "",
)
