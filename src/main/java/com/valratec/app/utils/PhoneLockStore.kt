package com.valratec.app.utils

import android.content.Context
import android.content.SharedPreferences
import android.os.SystemClock
import android.provider.Settings
import com.valratec.app.utils.PhoneLock.CodeAttempts
import com.valratec.app.utils.PhoneLock.Deadline

/**
 * Phone-lockdown persistence in the "phone_lock" prefs file: the parent-code
 * secret, the code-unlock grant, the 6-digit-attempt counter / lockout, the
 * request retry throttle, the pending unlock-alert line and the app-upload
 * cache.
 *
 * Time-limited state is stored as a [PhoneLock.Deadline], encoded as
 * "startWall;endWall;endElapsed;bootCount". The code-unlock grant is cached in
 * memory after its first read; every write goes through `apply()`.
 */
object PhoneLockStore {
    private const val PREFS = "phone_lock"
    private const val KEY_SECRET = "parent_code_secret"
    private const val KEY_UNLOCK = "code_unlock"       // Deadline (code-unlock grant)
    private const val KEY_FAILURES = "code_failures"   // int
    private const val KEY_LOCKOUT = "code_lockout"     // Deadline (lockout window)
    private const val KEY_REQUEST = "request"          // Deadline (request retry throttle)
    private const val KEY_REQUEST_MINUTES = "request_minutes" // Int — for the retry hint only
    private const val KEY_PENDING_ALERT = "pending_unlock_alert" // text
    private const val KEY_APPS_UPLOADED_AT = "apps_uploaded_at"  // epoch-ms
    private const val KEY_APPS_SIGNATURE = "apps_signature"      // String

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Current boot count, or -1 when it cannot be read. */
    fun bootCount(context: Context): Int = runCatching {
        Settings.Global.getInt(context.applicationContext.contentResolver, Settings.Global.BOOT_COUNT, -1)
    }.getOrDefault(-1)

    /** Wall-clock source for the time model. */
    private fun now(): Long = System.currentTimeMillis()

    /** Elapsed-since-boot clock source for the time model. */
    private fun elapsed(): Long = SystemClock.elapsedRealtime()

    // ---- in-memory cache of the code-unlock grant ----

    @Volatile private var unlockLoaded = false
    @Volatile private var unlockCache: Deadline? = null

    private fun encode(d: Deadline): String =
        "${d.startWall};${d.endWall};${d.endElapsed};${d.bootCount}"

    private fun decode(s: String?): Deadline? {
        s ?: return null
        val p = s.split(';')
        if (p.size != 4) return null
        return Deadline(
            startWall = p[0].toLongOrNull() ?: return null,
            endWall = p[1].toLongOrNull() ?: return null,
            endElapsed = p[2].toLongOrNull() ?: return null,
            bootCount = p[3].toIntOrNull() ?: return null,
        )
    }

    private fun isActive(context: Context, d: Deadline?): Boolean =
        d != null && d.isActive(now(), elapsed(), bootCount(context))

    /** ms left on a deadline, 0 when there is none. */
    private fun remainingMs(context: Context, d: Deadline?): Long =
        d?.remainingMs(now(), elapsed(), bootCount(context)) ?: 0L

    /** Deadline starting now and lasting [durationMs]. */
    private fun newDeadline(context: Context, durationMs: Long) = Deadline.after(durationMs, now(), elapsed(), bootCount(context))

    // ---- parent 6-digit code ----

    /** The stored parent-code secret, or null when missing or blank. */
    fun parentCodeSecret(context: Context): String? =
        prefs(context).getString(KEY_SECRET, null)?.takeIf { it.isNotBlank() }

    /** Stores [secret] unless it is null, blank or already stored. */
    fun saveParentCodeSecret(context: Context, secret: String?) {
        if (secret.isNullOrBlank() || parentCodeSecret(context) == secret) return
        prefs(context).edit().putString(KEY_SECRET, secret).apply()
    }

    // ---- code-unlock grant ----

    private fun unlock(context: Context): Deadline? {
        if (!unlockLoaded) {
            unlockCache = decode(prefs(context).getString(KEY_UNLOCK, null))
            unlockLoaded = true
        }
        return unlockCache
    }

    fun isCodeUnlockActive(context: Context): Boolean = isActive(context, unlock(context))

    /** Wall-clock end of a live grant; null when not unlocked. */
    fun codeUnlockEndsAt(context: Context): Long? =
        remainingMs(context, unlock(context)).takeIf { it > 0L }?.let { now() + it }

    fun grantCodeUnlock(context: Context, durationMs: Long) {
        val d = newDeadline(context, durationMs)
        unlockCache = d
        unlockLoaded = true
        prefs(context).edit().putString(KEY_UNLOCK, encode(d)).apply()
    }

    // ---- 6-digit attempt counter / lockout ----

    fun codeAttempts(context: Context): CodeAttempts = prefs(context).let {
        CodeAttempts(it.getInt(KEY_FAILURES, 0), decode(it.getString(KEY_LOCKOUT, null)))
    }

    fun isCodeLockedOut(context: Context): Boolean = isActive(context, codeAttempts(context).lockout)

    fun codeLockoutSecondsLeft(context: Context): Int =
        ((remainingMs(context, codeAttempts(context).lockout) + 999L) / 1000L).toInt()

    fun recordWrongCode(context: Context) {
        val next = codeAttempts(context).afterWrong(now(), elapsed(), bootCount(context))
        prefs(context).edit()
            .putInt(KEY_FAILURES, next.failures)
            .putString(KEY_LOCKOUT, next.lockout?.let(::encode))
            .apply()
    }

    fun resetCodeAttempts(context: Context) {
        prefs(context).edit().remove(KEY_FAILURES).remove(KEY_LOCKOUT).apply()
    }

    // ---- request retry throttle ----

    fun isRequestPending(context: Context): Boolean =
        isActive(context, decode(prefs(context).getString(KEY_REQUEST, null)))

    fun pendingRequestMinutes(context: Context): Int = prefs(context).getInt(KEY_REQUEST_MINUTES, 0)

    fun requestRetrySecondsLeft(context: Context): Int =
        ((remainingMs(context, decode(prefs(context).getString(KEY_REQUEST, null))) + 999L) / 1000L).toInt()

    fun markRequestSent(context: Context, minutes: Int) {
        // 5 min retry window.
        prefs(context).edit()
            .putString(KEY_REQUEST, encode(newDeadline(context, PhoneLock.REQUEST_RETRY_MS)))
            .putInt(KEY_REQUEST_MINUTES, minutes)
            .apply()
    }

    fun clearRequest(context: Context) {
        prefs(context).edit().remove(KEY_REQUEST).remove(KEY_REQUEST_MINUTES).apply()
    }

    // ---- pending unlock-alert line ----

    fun pendingUnlockAlert(context: Context): String? = prefs(context).getString(KEY_PENDING_ALERT, null)

    fun setPendingUnlockAlert(context: Context, text: String?) {
        prefs(context).edit().putString(KEY_PENDING_ALERT, text).apply()
    }

    // ---- app-upload cache ----

    fun appsUploadedAt(context: Context): Long = prefs(context).getLong(KEY_APPS_UPLOADED_AT, 0L)

    fun appsSignature(context: Context): String? = prefs(context).getString(KEY_APPS_SIGNATURE, null)

    fun markAppsUploaded(context: Context, signature: String) {
        prefs(context).edit()
            .putLong(KEY_APPS_UPLOADED_AT, now())
            .putString(KEY_APPS_SIGNATURE, signature)
            .apply()
    }
}
