package com.valratec.app.services

import android.net.Uri

/** Reads web addresses the way the phone's site rules compare them. */
object AdultSiteChecker {
    /**
     * The host of an address as a browser's address bar shows it (with or without a scheme),
     * lowercased and without "www."; null when the text is not an address (a search, a half-typed
     * word).
     */
    fun hostOf(address: String): String? {
        val text = address.trim()
        if (text.isEmpty() || text.any { it.isWhitespace() }) return null
        val host = Uri.parse(if ("://" in text) text else "http://$text").host ?: return null
        return host.lowercase().removePrefix("www.").takeIf { '.' in it }
    }
}
