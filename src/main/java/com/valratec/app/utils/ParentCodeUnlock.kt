package com.valratec.app.utils

import android.content.Context
import android.util.Log
import com.valratec.app.di.NetworkEntryPoint
import com.valratec.app.network.InstantAlert
import dagger.hilt.android.EntryPointAccessors
import java.time.LocalDateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Validates a parent-issued code offline and opens the requested unlock
 * window. A correct code works even with no internet. The unlock alert is
 * sent to the parent when a network is available; if sending fails, it's
 * queued and resent by [flushPending].
 *
 * Owns one process-wide coroutine scope so the send isn't tied to the
 * lifecycle of the caller.
 */
object ParentCodeUnlock {

    /**
     * SupervisorJob keeps one failed send from cancelling the scope for later sends.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    sealed class Result {
        object NoSecret : Result()                 // no parent code secret stored
        object Ok : Result()
        data class LockedOut(val secondsLeft: Int) : Result()
        data class Wrong(val triesLeft: Int) : Result()
    }

    fun check(context: Context, typed: String): Result {
        val secret = PhoneLockStore.parentCodeSecret(context)
            ?: return Result.NoSecret
        // Lockout is checked first, so even a correct code is refused and doesn't clear attempts
        // while locked out.
        if (PhoneLockStore.isCodeLockedOut(context)) {
            return Result.LockedOut(PhoneLockStore.codeLockoutSecondsLeft(context))
        }
        return if (ParentCode.verify(secret, typed)) {
            PhoneLockStore.resetCodeAttempts(context)
            Result.Ok
        } else {
            PhoneLockStore.recordWrongCode(context)
            // Check again, because this wrong code may be the one that starts the lockout.
            if (PhoneLockStore.isCodeLockedOut(context)) {
                Result.LockedOut(PhoneLockStore.codeLockoutSecondsLeft(context))
            } else {
                // Tries left assumes a limit of 5 failures.
                Result.Wrong(PhoneLock.MAX_CODE_ATTEMPTS - PhoneLockStore.codeAttempts(context).failures)
            }
        }
    }

    /** Apply a verified [option]: grants the unlock window to the phone lock
     *  (only when [phoneLock]) and to the settings guard, then sends an alert
     *  to the parent, queuing it if the send fails. The alert is a pure side
     *  effect — the local grant is already in place before the network call. */
    fun apply(context: Context, option: PhoneLock.UnlockOption, phoneLock: Boolean) {
        // The application context is used because the alert coroutine may outlive the caller.
        val app = context.applicationContext
        val now = LocalDateTime.now()
        val durationMs = PhoneLock.unlockDurationMs(option, now)

        if (phoneLock) {
            PhoneLockStore.grantCodeUnlock(app, durationMs)
        }
        // The settings guard is granted whatever phoneLock is.
        SettingsGuardManager.grantParentCodeUnlock(durationMs)

        // Settings-only unlocks say "Tamper protection unlocked" so the
        // parent can tell the two scopes apart.
        val alertText = if (phoneLock) PhoneLock.unlockAlertText(option)
            else PhoneLock.unlockAlertText(option).replace("Unlocked", "Tamper protection unlocked")
        // The send runs only after both grants, so a failed send never holds back the unlock.
        sendOrQueue(app, alertText)
    }

    private fun sendOrQueue(context: Context, text: String) {
        scope.launch {
            if (!send(context, text)) {
                // Not sent — remember it so flushPending can resend it.
                PhoneLockStore.setPendingUnlockAlert(context, text)
            }
        }
    }

    /** Resend any queued alert that never made it. */
    suspend fun flushPending(context: Context) {
        val pending = PhoneLockStore.pendingUnlockAlert(context) ?: return
        // The queued alert is cleared only after a successful send; a failure leaves it for the
        // next flush.
        if (send(context, pending)) {
            PhoneLockStore.setPendingUnlockAlert(context, null)
        }
    }

    private suspend fun send(context: Context, text: String): Boolean {
        return try {
            val app = context.applicationContext
            val api = EntryPointAccessors
                .fromApplication(app, NetworkEntryPoint::class.java)
                .apiService()
            api.sendInstantAlert(
                InstantAlert("LOW", "PARENT_CODE_UNLOCK", text),
            )
            true
        } catch (e: Exception) {
            Log.w("ParentCodeUnlock", "Unlock alert not sent yet: ${e.message}")
            false
        }
    }
}
