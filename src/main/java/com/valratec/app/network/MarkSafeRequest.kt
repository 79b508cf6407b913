package com.valratec.app.network

/** With always_allow, what the alert flagged is allowed from now on, not just this once. */
data class MarkSafeRequest(
    val always_allow: Boolean = false,
)
