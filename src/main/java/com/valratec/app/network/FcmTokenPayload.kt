/*
 * Wraps one FCM token string, which defaults to empty when unset.
 */
package com.valratec.app.network

data class FcmTokenPayload(
    val token: String = ""
)
