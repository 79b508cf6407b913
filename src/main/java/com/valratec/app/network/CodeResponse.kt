/*
 * Wraps one code string, which is empty when not supplied.
 */
package com.valratec.app.network

data class CodeResponse(
    val code: String = "",
)
