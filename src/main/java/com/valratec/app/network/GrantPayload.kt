package com.valratec.app.network

/** Minutes of extra time the parent approves. */
data class GrantPayload(
    val minutes: Int,
)
