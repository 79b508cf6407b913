/*
 * Carries a single token string, which is empty when not supplied.
 */
package com.valratec.app.network

data class AuthResponse(
    val token: String = "",
)
