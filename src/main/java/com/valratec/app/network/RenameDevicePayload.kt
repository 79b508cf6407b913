package com.valratec.app.network

/** A child device's new name. */
data class RenameDevicePayload(
    val name: String,
)
