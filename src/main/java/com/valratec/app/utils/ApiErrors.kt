package com.valratec.app.utils

import com.google.gson.JsonParser
import java.io.IOException
import retrofit2.HttpException

/**
 * Reads errors returned as JSON, e.g. {"error":"Invalid email or password"},
 * and pulls that `error` value out. Returns null if it isn't in that shape.
 */
private fun serverMessage(e: HttpException): String? {
    val body = try {
        // A failed read of the error body is treated like an empty body.
        e.response()?.errorBody()?.string()
    } catch (_: Exception) {
        null
    }?.trim()
    if (body.isNullOrEmpty()) return null
    // For a JSON body, only a non-blank string "error" field is used; malformed JSON or any other
    // shape gives null and skips the plain-text check below.
    if (body.startsWith("{")) {
        return try {
            val obj = JsonParser.parseString(body).asJsonObject
            val msg = obj.get("error")
            if (msg != null && msg.isJsonPrimitive) msg.asString.trim().ifEmpty { null } else null
        } catch (_: Exception) {
            null
        }
    }
    // A short plain-text body is safe to show; a long one (HTML error page,
    // stack trace) is not.
    return if (body.length <= 160 && !body.startsWith("<") && !body.contains('\n')) body else null
}

/**
 * Turn any network/API failure into a friendly, parent-readable sentence.
 *
 * Technical failures are mapped to plain English here instead of showing
 * [Throwable.message].
 *
 * When the server returned a readable message (e.g. {"error":"..."}) we use that.
 */
fun friendlyError(e: Throwable, isLogin: Boolean = false): String = when (e) {
    is HttpException -> {
        val code = e.code()
        // On sign-in a 401 means bad credentials, so this wins over any server message and over
        // the expired-session text.
        if (isLogin && code == 401) "Wrong email or password"
        else serverMessage(e) ?: when {
            code == 401 -> "Your sign-in expired. Please sign in again."
            code == 403 -> "You don't have permission to do that."
            code == 404 -> "That item couldn't be found. It may have been removed."
            code == 408 || code == 504 -> "The server took too long to answer. Please try again."
            code == 429 -> "Too many tries. Please wait a minute and try again."
            // 502 and 503 must stay above the general 500..599 range or they would get the generic
            // text.
            code == 502 || code == 503 -> "Example Co's server is temporarily unavailable. Your settings and history are safe, and the app will keep trying."
            code in 500..599 -> "Something went wrong on our side. Please try again in a moment."
            else -> "Something went wrong. Please try again."
        }
    }
    is IOException -> "No connection. Check your internet and try again."
    else -> "Something went wrong. Please try again."
}
