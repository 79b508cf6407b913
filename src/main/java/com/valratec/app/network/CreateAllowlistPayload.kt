/*
 * Describes an allowlist entry by pattern; rule_type defaults to APP, while device_id and reason
 * default to null.
 */
package com.valratec.app.network

data class CreateAllowlistPayload(
    val pattern: String = "",
    val rule_type: String? = "APP",
    val device_id: String? = null,
    val reason: String? = null,
)
