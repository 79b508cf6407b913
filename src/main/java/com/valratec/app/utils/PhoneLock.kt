package com.valratec.app.utils

import com.valratec.app.network.DeviceGoalsSummary
import com.valratec.app.network.isGoalMode
import com.valratec.app.network.modeFor
import java.time.Duration
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * The Phone Lock (time's-up / downtime) decision logic.
 *
 * Every decision is a function of injected inputs (the device goals snapshot, the
 * current time, used minutes), so it can be unit-tested without a device.
 */
object PhoneLock {

    /** Wrong parent codes allowed in a row before the code gate locks out. */
    const val MAX_CODE_ATTEMPTS = 5

    /** 1 minute locked out after [MAX_CODE_ATTEMPTS] wrong codes. */
    const val CODE_LOCKOUT_MS = 60L * 1000L

    /** Cooldown after one extension request before the next is allowed. */
    const val REQUEST_RETRY_MS = 5L * 60L * 1000L

    /** The limit modes key in goals.limit_modes for the downtime window. */
    const val DOWNTIME_MODE_KEY = "downtime"

    /** Extension durations the child can request in one tap. */
    val REQUEST_MINUTES = listOf(15, 30, 60)

    // Packages that are always allowed above the barrier (Phone / Emergency / clock).

    /** Call, dialer and emergency surfaces. */
    val KNOWN_CALL_PACKAGES = setOf(
        "com.android.server.telecom",
        "com.android.incallui", "com.samsung.android.incallui",
        "com.google.android.dialer", "com.android.dialer", "com.samsung.android.dialer",
        "com.android.phone", "com.android.emergency",
        "com.google.android.apps.safetyhub",
    )

    /** The clock/alarm surfaces. */
    val KNOWN_CLOCK_PACKAGES = setOf(
        "com.google.android.deskclock", "com.android.deskclock",
        "com.sec.android.app.clockpackage",
    )

    enum class Reason { TIMES_UP, DOWNTIME }

    /** What the lock screen shows. */
    data class State(
        val reason: Reason,
        /** Minutes actually used today — only meaningful for TIMES_UP. */
        val usedMinutes: Int = 0,
        /** When the downtime window ends — only meaningful for DOWNTIME. */
        val downtimeEnd: LocalDateTime? = null,
    )

    /**
     * Decide whether the barrier should be showing right now. Downtime is checked
     * first, then total screen time. [totalUsedMinutes] is lazy so the usage query only
     * runs when a daily limit exists. A paused status or goal mode never locks.
     */
    fun decide(
        goals: DeviceGoalsSummary?,
        now: LocalDateTime,
        limitsPaused: Boolean,
        totalUsedMinutes: () -> Int,
    ): State? {
        if (goals == null || !goals.is_active || limitsPaused) return null
        val downtimeLocking = isDowntimeLocking(goals)
        if (downtimeLocking) {
            val start = parseClock(goals.wind_down_start)
            val end = parseClock(goals.wind_down_end)
            if (start != null && end != null && isInWindow(start, end, now.toLocalTime())) {
                // Downtime wins over times-up, and the usage query is never run in this case.
                return State(Reason.DOWNTIME, downtimeEnd = nextOccurrence(end, now))
            }
        }
        /**
         * A null or non-positive limit means there is no daily limit.
         */
        val limitMinutes = goals.daily_screen_time_limit_minutes ?: 0
        // No daily limit set, or the total limit is in goal mode: can't be times-up.
        if (limitMinutes > 0 && !isGoalMode(goals.modeFor("total"))) {
            val used = totalUsedMinutes()
            // Reaching the limit exactly already locks: 60 used of 60 gives TIMES_UP.
            if (used >= limitMinutes) return State(Reason.TIMES_UP, usedMinutes = used)
        }
        return null
    }

    /** True when the downtime window is set AND its mode isn't a goal mode. */
    fun isDowntimeLocking(goals: DeviceGoalsSummary): Boolean {
        if (parseClock(goals.wind_down_start) == null || parseClock(goals.wind_down_end) == null) return false
        return !isGoalMode(goals.limit_modes?.get(DOWNTIME_MODE_KEY))
    }

    /** True when a daily limit is set AND the total limit isn't in goal mode. */
    fun isTotalLocking(goals: DeviceGoalsSummary): Boolean {
        // This mirrors the check in decide; the two must stay in step.
        return (goals.daily_screen_time_limit_minutes ?: 0) > 0 && !isGoalMode(goals.modeFor("total"))
    }

    // ── Downtime window math ──

    /** Parse the backend's "HH:MM" into a LocalTime, or null for blank/malformed input. */
    fun parseClock(value: String?): LocalTime? {
        if (value.isNullOrBlank()) return null
        val parts = value.trim().split(":")
        val h = parts.getOrNull(0)?.trim()?.toIntOrNull() ?: return null
        // Minutes are optional and cut to two characters, so "7" gives 07:00 and "07:30:00" gives
        // 07:30. Unreadable minutes become 0, but the hour must parse.
        val m = parts.getOrNull(1)?.trim()?.take(2)?.toIntOrNull() ?: 0
        // The range check keeps LocalTime.of from throwing, so "24:00" yields null instead.
        if (h !in 0..23 || m !in 0..59) return null
        return LocalTime.of(h, m)
    }

    /**
     * True when [now] falls inside the [start]→[end] window (wraps midnight). A zero-length
     * window (start == end) is not restricted.
     */
    fun isInWindow(start: LocalTime, end: LocalTime, now: LocalTime): Boolean {
        // Without this guard the wrapping branch below would be true at every time of day and lock
        // around the clock.
        if (start == end) return false
        // Start is inclusive and end exclusive. With 21:00→07:00, 23:30 and 06:59 are inside but
        // 07:00 is not.
        return if (start < end) now >= start && now < end else now >= start || now < end
    }

    /** The next time [time] occurs (today if still ahead, else tomorrow). */
    fun nextOccurrence(time: LocalTime, now: LocalDateTime): LocalDateTime {
        val today = now.toLocalDate().atTime(time)
        // Strictly after, so a wrapping window entered before midnight ends tomorrow. At 23:30
        // with end 07:00, today's 07:00 is past, so the result is 07:00 the next day.
        return if (today.isAfter(now)) today else today.plusDays(1)
    }

    /** Minutes from [now] until the window next starts; null when no window is set or it's already active. */
    fun minutesUntilDowntime(goals: DeviceGoalsSummary, now: LocalDateTime): Int? {
        val start = parseClock(goals.wind_down_start) ?: return null
        val end = parseClock(goals.wind_down_end) ?: return null
        if (isInWindow(start, end, now.toLocalTime())) return null
        val nowMin = now.hour * 60 + now.minute
        val startMin = start.hour * 60 + start.minute
        val diff = startMin - nowMin
        // Whole minutes only, seconds dropped. At 22:30 with start 21:00: -90 + 1440 = 1350.
        return if (diff >= 0) diff else diff + 24 * 60
    }

    /**
     * The "Back at …" line on the downtime screen. Uses the given [formatTime] for the
     * time of day; day words stay English.
     */
    fun backText(end: LocalDateTime, now: LocalDateTime, formatTime: (LocalTime) -> String): String {
        val time = formatTime(end.toLocalTime())
        return when (end.toLocalDate()) {
            // Only the date is compared. An end two or more days out shows its ISO date, such as
            // 2024-05-03.
            now.toLocalDate() -> "Back at $time"
            now.toLocalDate().plusDays(1) -> "Back tomorrow at $time"
            else -> "Back on ${end.toLocalDate()} at $time"
        }
    }

    /**
     * A duration as words ("25 min", "1 h", "2 h 10 min"). Negative inputs clamp to zero.
     */
    fun durationText(minutes: Int): String {
        // 130 gives "2 h 10 min", 60 gives "1 h", and 0 gives "0 min".
        val m = if (minutes < 0) 0 else minutes
        val h = m / 60
        val rem = m % 60
        return when {
            h == 0 -> "$rem min"
            rem == 0 -> "$h h"
            else -> "$h h $rem min"
        }
    }

    // ── Above-the-barrier allowances ──

    /** True for the app's own packages (prefix-tolerant across flavors). */
    fun isOwnPackage(pkg: String, ownPackage: String): Boolean =
        pkg == ownPackage || pkg.startsWith("com.fledge.") || pkg.startsWith("com.valratec.")

    /**
     * Whether [pkg] stays usable while locked: the app itself, known call and clock
     * packages, the [resolved] packages, any package whose name contains "emergency" or
     * "incallui", and anything in [alwaysAllowed] (case-insensitive).
     */
    fun isAllowedWhileLocked(
        pkg: String?,
        ownPackage: String,
        alwaysAllowed: Collection<String>,
        resolved: Collection<String> = emptyList(),
    ): Boolean {
        if (pkg.isNullOrBlank()) return false
        if (isOwnPackage(pkg, ownPackage)) return true
        // These are exact, case-sensitive matches, unlike the alwaysAllowed check below.
        if (pkg in KNOWN_CALL_PACKAGES || pkg in KNOWN_CLOCK_PACKAGES || pkg in resolved) return true
        // Package ids vary across Android versions/vendors, so catch the obvious shapes by name.
        if (pkg.contains("emergency") || pkg.contains("incallui")) return true
        // Only this list is matched ignoring case.
        return alwaysAllowed.any { it.equals(pkg, ignoreCase = true) }
    }

    /**
     * System windows that flit across the barrier without meaning the child is on an app:
     * - `android` itself,
     * - SystemUI,
     * - any package containing `inputmethod` or in the [keyboards] list.
     * A null/blank package is also transient.
     */
    fun isTransientSystemWindow(pkg: String?, keyboards: Collection<String> = emptyList()): Boolean =
        pkg.isNullOrBlank() || pkg == "android" || pkg == "com.android.systemui" ||
            pkg.contains("inputmethod") || pkg in keyboards

    /**
     * Unlock lifetime per quick option, from "now": a fixed window, or "rest of today" =
     * until local midnight (floored at a minute).
     */
    fun unlockDurationMs(option: UnlockOption, now: LocalDateTime): Long = when (option) {
        UnlockOption.MIN_15 -> 15L * 60_000L
        UnlockOption.HOUR_1 -> 60L * 60_000L
        UnlockOption.REST_OF_TODAY -> {
            // LocalDateTime carries no zone, so this is plain clock arithmetic: from 18:00 it
            // gives 6 h = 21,600,000 ms.
            val midnight = now.toLocalDate().plusDays(1).atStartOfDay()
            val remaining = Duration.between(now, midnight).toMillis()
            // At 23:59:30 only 30 s remain, which is raised to a full minute.
            remaining.coerceAtLeast(60_000L)
        }
    }

    /** The alert text shown for an unlock granted with the parent code. */
    fun unlockAlertText(option: UnlockOption): String = when (option) {
        UnlockOption.MIN_15 -> "Unlocked with the parent code for 15 min"
        UnlockOption.HOUR_1 -> "Unlocked with the parent code for 1 h"
        UnlockOption.REST_OF_TODAY -> "Unlocked with the parent code for the rest of today"
    }

    /**
     * The raw content logged when the child extends a limit: "`<N> min`" or, with a note,
     * "`<N> min: <note>`". The note is whitespace-collapsed (any whitespace run → one
     * space), trimmed, then capped at 120 characters.
     */
    fun extensionRawContent(minutes: Int, note: String?): String {
        // "  need  more\ntime " becomes "need more time". The cap applies after trimming.
        val cleanNote = note
            ?.replace(Regex("\\s+"), " ")
            ?.trim()
            ?.take(120)
            .orEmpty()
        // A null or all-whitespace note yields just "30 min".
        return if (cleanNote.isEmpty()) "$minutes min" else "$minutes min: $cleanNote"
    }

    // ── Lockout math shared by the code gate ──

    /**
     * A time deadline anchored to both wall-clock and elapsedRealtime: within the same
     * boot session the elapsed clock decides; after a reboot the wall clock decides, and
     * a wall clock earlier than the start counts as expired.
     */
    data class Deadline(
        val startWall: Long,
        val endWall: Long,
        val endElapsed: Long,
        val bootCount: Int,
    ) {
        fun isActive(nowWall: Long, nowElapsed: Long, currentBoot: Int): Boolean =
            remainingMs(nowWall, nowElapsed, currentBoot) > 0

        fun remainingMs(nowWall: Long, nowElapsed: Long, currentBoot: Int): Long = when {
            // Within one boot the elapsed clock decides, so changing the wall clock can't shorten
            // the lockout. A negative bootCount never matches here and always falls through to the
            // wall clock.
            bootCount >= 0 && currentBoot == bootCount -> (endElapsed - nowElapsed).coerceAtLeast(0)
            // After a reboot the elapsed clock restarts, so only the wall clock is left to measure
            // against.
            nowWall >= startWall -> (endWall - nowWall).coerceAtLeast(0)
            else -> 0 // boot changed AND wall-clock went backwards → give up the guard
        }

        companion object {
            /**
             * The same duration is added to both clocks so either one can judge the deadline.
             */
            fun after(durationMs: Long, nowWall: Long, nowElapsed: Long, bootCount: Int) = Deadline(
                startWall = nowWall,
                endWall = nowWall + durationMs,
                endElapsed = nowElapsed + durationMs,
                bootCount = bootCount,
            )
        }
    }

    /** The code gate's state: consecutive wrong codes and the current lockout, if any. */
    data class CodeAttempts(
        val failures: Int = 0,
        val lockout: Deadline? = null,
    ) {
        /**
         * With no lockout recorded, this is never locked out.
         */
        fun isLockedOut(nowWall: Long, nowElapsed: Long, boot: Int): Boolean =
            lockout?.isActive(nowWall, nowElapsed, boot) == true

        /**
         * Record a wrong code: lock out for [CODE_LOCKOUT_MS] (and reset the counter) once
         * the attempt reaches [MAX_CODE_ATTEMPTS]; otherwise just count it.
         */
        fun afterWrong(
            nowWall: Long,
            nowElapsed: Long,
            boot: Int,
        ): CodeAttempts {
            val next = failures + 1
            return if (next >= MAX_CODE_ATTEMPTS) {
                // The fifth wrong code in a row starts a 60 s lockout and sets the counter back to
                // 0, so the next round gets five fresh attempts.
                CodeAttempts(0, Deadline.after(CODE_LOCKOUT_MS, nowWall, nowElapsed, boot))
            } else {
                // Any earlier lockout is carried over unchanged, even if it has already expired.
                CodeAttempts(next, lockout)
            }
        }
    }

    /** The three parent quick-unlock durations on the lock menu. */
    enum class UnlockOption(val label: String) {
        /**
         * These labels are separate from the alert strings in unlockAlertText, so wording changes
         * must touch both.
         */
        MIN_15("15 min"),
        HOUR_1("1 hour"),
        REST_OF_TODAY("Rest of today"),
    }
}
