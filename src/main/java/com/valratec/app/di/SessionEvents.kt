package com.valratec.app.di

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Raised by the network layer when the server refuses the saved token (HTTP 401), so the app can
 * send the user back to sign in; cleared once a new session starts.
 */
object SessionEvents {
    private val _expired = MutableStateFlow(false)
    val expired: StateFlow<Boolean> = _expired

    fun markExpired() { _expired.value = true }
    fun reset() { _expired.value = false }
}
