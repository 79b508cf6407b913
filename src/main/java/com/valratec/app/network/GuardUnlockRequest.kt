package com.valratec.app.network

/** A parent's temporary unlock of a child's protection. */
data class GuardUnlockRequest(
    val minutes: Int = 15,
)
