package com.valratec.app.network

/** When the unlock ends; null when none was granted. */
data class GuardUnlockResponse(
    val unlocked_until: String? = null,
)
