/*
 * Holds an email and password pair; both default to empty strings.
 */
package com.valratec.app.network

data class AuthPayload(
    val email: String = "",
    val password: String = "",
)
