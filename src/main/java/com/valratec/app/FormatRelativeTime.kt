package com.valratec.app

import com.valratec.app.network.parseServerInstant
import com.valratec.app.ui.parent.location.relativeTimeText
import java.time.Instant

/** A server timestamp as "just now", "5 min ago" and so on; blank or unreadable gives "". */
fun formatRelativeTime(timestamp: String): String =
    parseServerInstant(timestamp)?.let { relativeTimeText(it, Instant.now()) } ?: ""
