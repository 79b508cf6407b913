/*
 * Turns each lock-screen tap into changes on one shared LockUiModel, and calls onChanged after
 * most panel changes so the owner can check the lock again. Network and package-manager work runs
 * in coroutines on the given scope, with the package query moved to the IO dispatcher. The pending
 * time request, the stored parent code and its lockout are read through PhoneLockStore and
 * ParentCodeUnlock rather than kept in this class.
 */
package com.valratec.app.ui.lock

import android.content.Context
import android.content.Intent
import androidx.compose.ui.graphics.asImageBitmap
import androidx.core.graphics.drawable.toBitmap
import com.valratec.app.network.ApiService
import com.valratec.app.network.InstantAlert
import com.valratec.app.services.AppLimitsManager
import com.valratec.app.utils.ParentCode
import com.valratec.app.utils.ParentCodeUnlock
import com.valratec.app.utils.PhoneLock
import com.valratec.app.utils.PhoneLockStore
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * What the lock screen's buttons do. [onChanged] asks the owner to decide again whether the lock
 * shows (after an unlock) and whether it takes the keys (the Ask panel's note, Back off the main
 * panel).
 */
class PhoneLockActions(
    private val context: Context,
    private val model: LockUiModel,
    private val api: ApiService,
    private val scope: CoroutineScope,
    private val limits: AppLimitsManager,
    private val onChanged: () -> Unit,
) : LockActions {

    override fun onBack() {
        if (model.panel == LockPanel.MAIN) return
        model.panel = LockPanel.MAIN
        // Leaving a panel drops any half-typed code and its error, so the keypad opens empty next
        // time; the notice is kept.
        model.code = ""
        model.codeError = null
        onChanged()
    }

    override fun onAskOpen() {
        model.panel = LockPanel.ASK
        model.askStatus = AskStatus.IDLE
        model.notice = null
        onChanged()
    }

    override fun onAskSend() {
        // One request at a time: the parent has a few minutes to answer before the child asks again.
        if (PhoneLockStore.isRequestPending(context)) {
            // Seconds left are rounded up to whole minutes: 61 s gives (61 + 59) / 60 = 2 and 60 s
            // gives 1, so the wait shown is never shorter than the real one.
            val minutes = (PhoneLockStore.requestRetrySecondsLeft(context) + 59) / 60
            model.notice = "You already asked. You can ask again in ${PhoneLock.durationText(minutes)}."
            model.panel = LockPanel.MAIN
            onChanged()
            return
        }
        // Read before the coroutine starts, so the request carries the minutes chosen at tap time
        // even if a chip changes while it is sending.
        val minutes = model.askMinutes
        model.askStatus = AskStatus.SENDING
        scope.launch {
            // The status takes the value of the try expression: IDLE after a send that returns,
            // OFFLINE or FAILED when it throws, and on a throw the panel stays on Ask so the child
            // can retry.
            model.askStatus = try {
                api.sendInstantAlert(
                    InstantAlert(
                        "LOW",
                        "EXTENSION_REQUEST",
                        "Asked for $minutes more minutes of screen time.",
                        PhoneLock.extensionRawContent(minutes, model.askNote),
                    )
                )
                PhoneLockStore.markRequestSent(context, minutes)
                model.waitingMinutes = minutes
                model.askNote = ""
                model.panel = LockPanel.MAIN
                onChanged()
                AskStatus.IDLE
            } catch (e: IOException) {
                AskStatus.OFFLINE
            } catch (e: Exception) {
                AskStatus.FAILED
            }
        }
    }

    override fun onAppsOpen() {
        model.panel = LockPanel.APPS
        model.appsLoading = true
        model.notice = null
        onChanged()
        // A null activeGoals gives an empty list. The list is built here, before the coroutine
        // starts, from the goals held at tap time.
        val alwaysAllowed = limits.activeGoals?.always_allowed.orEmpty().map { it.package_name }
        scope.launch {
            model.apps = withContext(Dispatchers.IO) { allowedApps(alwaysAllowed) }
            model.appsLoading = false
        }
    }

    /** The launchable apps the lock lets through, by label. */
    private fun allowedApps(alwaysAllowed: List<String>): List<LockApp> {
        val pm = context.packageManager
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // A launcher activity is kept when PhoneLock.isAllowedWhileLocked passes for its package.
        // A package with several launcher activities is listed once, and packages with no launch
        // intent are dropped.
        return pm.queryIntentActivities(launcher, 0)
            .filter { PhoneLock.isAllowedWhileLocked(it.activityInfo.packageName, context.packageName, alwaysAllowed) }
            .distinctBy { it.activityInfo.packageName }
            .mapNotNull { info ->
                val pkg = info.activityInfo.packageName
                val launch = pm.getLaunchIntentForPackage(pkg) ?: return@mapNotNull null
                val icon = runCatching { info.loadIcon(pm).toBitmap().asImageBitmap() }.getOrNull()
                LockApp(pkg, info.loadLabel(pm).toString(), icon, launch)
            }
            .sortedBy { it.label.lowercase() }
    }

    override fun onCodeOpen() {
        model.panel = LockPanel.CODE
        model.code = ""
        model.codeError = null
        model.hasSecret = PhoneLockStore.parentCodeSecret(context) != null
        model.lockoutSeconds = PhoneLockStore.codeLockoutSecondsLeft(context)
        model.notice = null
        onChanged()
    }

    override fun onUnlockChosen(option: PhoneLock.UnlockOption) {
        ParentCodeUnlock.apply(context, option, phoneLock = true)
        model.panel = LockPanel.MAIN
        model.code = ""
        onChanged()
    }

    // The overlay gives way once the app is in front (it is allowed while locked).
    override fun onLaunchApp(app: LockApp) {
        model.panel = LockPanel.MAIN
        // A copy of the stored launch intent gets FLAG_ACTIVITY_NEW_TASK, which Android needs when
        // the context isn't an activity; the stored intent itself is left unchanged.
        context.startActivity(Intent(app.launch).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onCall() {
        context.startActivity(Intent(Intent.ACTION_DIAL).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun onCodeDigit(digit: Char) {
        if (model.code.length >= ParentCode.DIGITS) return
        model.code += digit
        if (model.code.length < ParentCode.DIGITS) return
        model.codeError = null
        model.lockoutSeconds = 0
        when (val result = ParentCodeUnlock.check(context, model.code)) {
            ParentCodeUnlock.Result.Ok -> model.panel = LockPanel.CODE_DURATION
            is ParentCodeUnlock.Result.Wrong -> model.codeError =
                "That code isn't right. ${result.triesLeft} ${if (result.triesLeft == 1) "try" else "tries"} left."
            is ParentCodeUnlock.Result.LockedOut -> model.lockoutSeconds = result.secondsLeft
            ParentCodeUnlock.Result.NoSecret -> model.hasSecret = false
        }
        // The typed digits are cleared after every outcome, including Ok, so the next attempt
        // starts empty.
        model.code = ""
    }

    override fun onCodeDelete() {
        model.code = model.code.dropLast(1)
    }
}
