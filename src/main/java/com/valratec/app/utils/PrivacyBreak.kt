package com.valratec.app.utils

import android.content.Context
import android.util.Log
import com.valratec.app.network.parseServerInstant

/**
 * Local mirror of the server's "Privacy Break": the end of the running break
 * plus a history of break windows, persisted in the "privacy_break" prefs
 * file. A timestamp counts as covered when it falls inside a recorded window.
 */
object PrivacyBreak {
    private const val PREFS = "privacy_break"
    private const val KEY_UNTIL = "until"
    private const val KEY_HEARTBEAT_SENDS = "heartbeat_sends_privacy"
    private const val KEY_WINDOWS = "windows"

    // Windows that ended longer ago than this are dropped.
    private const val TWO_DAYS_MS = 2 * 24 * 60 * 60 * 1000L

    // Cap on the stored window history.
    private const val MAX_WINDOWS = 20

    @Volatile private var untilMillis = 0L
    private val windows = mutableListOf<LongArray>() // (startMs, endMs)
    @Volatile private var heartbeatSendsPrivacy = false
    @Volatile private var loaded = false

    @Synchronized
    fun init(context: Context) {
        if (loaded) return
        val p = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        untilMillis = p.getLong(KEY_UNTIL, 0L)
        heartbeatSendsPrivacy = p.getBoolean(KEY_HEARTBEAT_SENDS, false)
        windows.clear()
        p.getString(KEY_WINDOWS, "")?.split(';')?.forEach { part ->
            val kv = part.split('-')
            val start = kv.getOrNull(0)?.toLongOrNull()
            val end = kv.getOrNull(1)?.toLongOrNull()
            if (start != null && end != null) windows.add(longArrayOf(start, end))
        }
        loaded = true
    }

    /** True when a break is running right now. */
    fun isActive(): Boolean = System.currentTimeMillis() < untilMillis

    /** End of the running break, or null. */
    fun activeUntil(): Long? = untilMillis.takeIf { isActive() }

    /**
     * Feed a `privacy_break_until` value (ISO string, possibly empty;
     * unparseable = none). With [fromHeartbeat], a first positive value marks
     * that heartbeats carry the field; until then, empty heartbeat values are
     * ignored.
     *
     * Transitions:
     *  - off → on : a new window [now, end] opens.
     *  - on → on  : the end of the open window moves to the new end.
     *  - on → off : the open window closes at now.
     * Windows that ended more than two days ago are dropped.
     */
    @Synchronized
    fun onServerValue(context: Context, iso: String?, fromHeartbeat: Boolean) {
        init(context)
        val sp = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val now = System.currentTimeMillis()
        val newUntil = parseServerInstant(iso)?.toEpochMilli() ?: 0L
        if (fromHeartbeat && newUntil > 0L && !heartbeatSendsPrivacy) {
            heartbeatSendsPrivacy = true
            sp.edit().putBoolean(KEY_HEARTBEAT_SENDS, true).apply()
        } else if (fromHeartbeat && newUntil <= 0L && !heartbeatSendsPrivacy) {
            return
        }
        val wasActive = now < untilMillis
        val isActive = now < newUntil
        if (newUntil == untilMillis) return // same state restated — keep windows as-is
        when {
            isActive && !wasActive -> windows.add(longArrayOf(now, newUntil))
            isActive && wasActive -> windows.lastOrNull()?.let { it[1] = newUntil }
            !isActive && wasActive -> windows.lastOrNull()?.let { it[1] = now }
        }
        untilMillis = if (isActive) newUntil else 0L
        windows.removeAll { it[1] < now - TWO_DAYS_MS }
        while (windows.size > MAX_WINDOWS) windows.removeAt(0)
        sp.edit()
            .putLong(KEY_UNTIL, untilMillis)
            .putString(KEY_WINDOWS, windows.joinToString(";") { "${it[0]}-${it[1]}" })
            .apply()
        Log.i("PrivacyBreak", if (isActive) "Privacy Break active until $newUntil" else "Privacy Break ended")
    }

    /** True when [epochMillis] lies inside a known break window. */
    @Synchronized
    fun wasActiveAt(epochMillis: Long): Boolean {
        if (isActive() && epochMillis >= (windows.lastOrNull()?.get(0) ?: Long.MAX_VALUE)) return true
        return windows.any { epochMillis >= it[0] && epochMillis <= it[1] }
    }
}
