package com.valratec.app.utils

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.SystemClock
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import com.valratec.app.di.SessionEvents
import com.valratec.app.ui.ParentSettingsUnlockActivity
import java.security.SecureRandom
import java.time.Instant
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.asKotlinRandom

object SettingsGuardManager {
    private const val TAG = "SettingsGuard"

    private const val PREFS_NAME = "enkrova_security_prefs"
    private const val KEY_PROTECTION_ENABLED = "uninstall_protection_enabled"
    private const val KEY_PARENT_PIN = "parent_security_pin"

    /** Package of the Play Store — included explicitly so pre-install checks match. */
    private const val PLAY_STORE = "com.android.vending"

    private val temporaryUnlockUntilMs = AtomicLong(0L)
    private val lastUnlockPromptTime = AtomicLong(0L)

    /**
     * Cached "is this device actively paired?" check. It refreshes at most
     * every [PAIRED_CHECK_TTL_MS].
     */
    @Volatile private var pairedCached = false
    @Volatile private var pairedCheckedAt = 0L
    private const val PAIRED_CHECK_TTL_MS = 30_000L

    // Settings and package-management system apps watched for tampering
    private val SETTINGS_PACKAGES = setOf(
        "com.android.settings",
        "com.google.android.packageinstaller",
        "com.android.packageinstaller",
        "com.android.permissioncontroller",
        "com.google.android.permissioncontroller",
        "com.samsung.android.packageinstaller",
        "com.samsung.android.settings",
        "com.coloros.safecenter",
        "com.miui.securitycenter",
        "com.huawei.systemmanager"
    )

    private fun getPrefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /** Parent-controlled safety mode. Child phones use parent unlock flows instead of local PINs. */
    fun isUninstallProtectionEnabled(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_PROTECTION_ENABLED, true)
    }

    fun setUninstallProtectionEnabled(context: Context, enabled: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_PROTECTION_ENABLED, enabled).apply()
        Log.i(TAG, "Uninstall & Settings Protection enabled set to: $enabled")
    }

    /**
     * Compatibility shim kept for older callers while parent-controlled Settings replaces local PINs.
     */
    @Deprecated("Child phones are unlocked by the parent from Oak Fledge Parent")
    fun getParentPin(context: Context): String {
        val prefs = getPrefs(context)
        var pin = prefs.getString(KEY_PARENT_PIN, null)
        if (pin.isNullOrBlank()) {
            pin = String.format("%04d", (1000..9999).random(SecureRandom().asKotlinRandom()))
            prefs.edit().putString(KEY_PARENT_PIN, pin).apply()
        }
        return pin
    }

    @Deprecated("Child phones are unlocked by the parent from Oak Fledge Parent")
    fun setParentPin(context: Context, pin: String) {
        val clean = pin.trim()
        if (clean.length in 4..8) {
            getPrefs(context).edit().putString(KEY_PARENT_PIN, clean).apply()
        }
    }

    /** Whether temporary settings access is currently active (e.g. parent entered PIN). */
    fun isTemporaryUnlockActive(): Boolean {
        val elapsedNow = SystemClock.elapsedRealtime()
        return elapsedNow < temporaryUnlockUntilMs.get()
    }

    /**
     * Grants temporary settings access for [minutes] (default 5). Deadline-based
     * grants use [grantTemporaryUnlock(Instant)] instead.
     */
    fun grantTemporaryUnlock(minutes: Int = 5) {
        extendUnlockTo(SystemClock.elapsedRealtime() + minutes * 60_000L)
        Log.i(TAG, "Temporary access granted for $minutes minutes.")
    }

    /**
     * Grants child-side tamper friction until the parent-selected unlock deadline.
     */
    fun grantTemporaryUnlock(until: Instant) {
        val remainingMs = until.toEpochMilli() - System.currentTimeMillis()
        if (remainingMs <= 0L) return
        // Bounded backstop: even if the parent never re-locks, the child
        // phone's Settings protection re-arms after a maximum of one hour.
        extendUnlockTo(SystemClock.elapsedRealtime() + minOf(remainingMs, 60L * 60_000L))
        Log.i(TAG, "Parent unlocked protection for ${remainingMs / 1000}s.")
    }

    /**
     * Grants local tamper friction for a parent who proved possession of the
     * parent code.
     */
    fun grantParentCodeUnlock(durationMs: Long) {
        if (durationMs <= 0L) return
        extendUnlockTo(SystemClock.elapsedRealtime() + durationMs)
        Log.i(TAG, "Unlocked with the parent code for ${durationMs / 1000}s.")
    }

    /** Only ever extends the grant — concurrent grants keep the furthest deadline. */
    private fun extendUnlockTo(elapsedUntil: Long) {
        temporaryUnlockUntilMs.updateAndGet { current ->
            maxOf(current, elapsedUntil)
        }
    }

    /** Revokes active access grant early. */
    fun revokeTemporaryUnlock() {
        temporaryUnlockUntilMs.set(0L)
        Log.i(TAG, "Temporary administrative access revoked.")
    }

    /** Remaining temporary settings access in seconds. */
    fun getRemainingUnlockSeconds(): Int {
        val remainingMs = temporaryUnlockUntilMs.get() - SystemClock.elapsedRealtime()
        return if (remainingMs > 0) (remainingMs / 1000).toInt() else 0
    }

    /**
     * Whether the child phone is currently under active parent control:
     * the session has not expired and the device is paired with onboarding done.
     */
    fun canEnforce(context: Context): Boolean {
        if (SessionEvents.expired.value) return false
        val now = SystemClock.elapsedRealtime()
        if (pairedCheckedAt == 0L || now - pairedCheckedAt > PAIRED_CHECK_TTL_MS) {
            pairedCached = runCatching {
                val tm = TokenManager(context.applicationContext)
                !tm.getToken().isNullOrBlank() && tm.isOnboardingCompleted()
            }.getOrDefault(false)
            pairedCheckedAt = now
        }
        return pairedCached
    }

    /** Recursive content scanner to gather visual text from settings nodes. */
    fun extractAllText(node: AccessibilityNodeInfo?, depth: Int = 0): String {
        if (node == null || depth > 8) return ""
        val sb = StringBuilder()
        node.text?.let { sb.append(it).append(" ") }
        node.contentDescription?.let { sb.append(it).append(" ") }

        val count = node.childCount
        for (i in 0 until count) {
            val child = try { node.getChild(i) } catch (_: Exception) { null }
            if (child != null) {
                sb.append(extractAllText(child, depth + 1))
            }
        }
        return sb.toString()
    }

    /**
     * True when the current Settings/installer window is interacting with this
     * app (uninstall, device-admin, force-stop, accessibility, or Play Store
     * removal).
     */
    fun isTamperTarget(
        context: Context,
        eventPkg: String,
        activeAppPkg: String,
        rootNode: AccessibilityNodeInfo?
    ): Boolean {
        if (!isUninstallProtectionEnabled(context)) return false

        // Prevent intercept if temporary admin access is active
        if (isTemporaryUnlockActive()) return false

        val isPlayStore = eventPkg == PLAY_STORE || activeAppPkg == PLAY_STORE
        val isSettings = SETTINGS_PACKAGES.contains(eventPkg) || SETTINGS_PACKAGES.contains(activeAppPkg)

        // Only watch events coming from the Settings stack or the Play Store.
        if (!isSettings && !isPlayStore) return false
        if (rootNode == null) return false

        if (!canEnforce(context)) return false

        val screenText = extractAllText(rootNode).lowercase()
        if (screenText.isBlank()) return false

        val hasOwnAppName = screenText.contains("enkrova") ||
                screenText.contains("oak fledge") ||
                screenText.contains("screen coach") ||
                screenText.contains("valratec") ||
                screenText.contains(context.packageName.lowercase()) ||
                screenText.contains("com.valratec.app")

        // On the Play Store, only our own listing with an uninstall control counts.
        if (isPlayStore && !isSettings) {
            return hasOwnAppName && hasUninstallControl(rootNode, screenText)
        }

        // System permission prompts are part of normal Android operation and
        // must remain interactive. Tampering remains blocked by the
        // accessibility, uninstall, and force-stop paths below.
        if (isPermissionGrantDialog(rootNode)) return false

        // 1. Specific control of this application
        if (hasOwnAppName) {
            return !looksLikeAccessibilityList(screenText) ||
                isOwnAccessibilityPage(screenText) ||
                hasAppInfoButtons(rootNode)
        }

        // 2. Contextual checks for high-tier security actions
        val triggers = listOf(
            "device admin",
            "device administrator",
            "administrador de dispositivos",
            "administrateur de l'appareil",
            "gerätemanager",
            "administrador do dispositivo"
        )

        return triggers.any { screenText.contains(it) }
    }

    private fun hasUninstallControl(root: AccessibilityNodeInfo?, text: String): Boolean {
        if (text.contains("uninstall")) return true
        return hasMatchingNode(root) { node ->
            node.viewIdResourceName?.lowercase().orEmpty().contains("uninstall")
        }
    }

    private fun hasAppInfoButtons(root: AccessibilityNodeInfo?): Boolean {
        return hasMatchingNode(root) { node ->
            val id = node.viewIdResourceName?.lowercase().orEmpty()
            id.contains("button_uninstall") || id.contains("uninstall_button") ||
                id.contains("force_stop") || id.contains("left_button") ||
                id.contains("right_button")
        }
    }

    private fun isPermissionGrantDialog(root: AccessibilityNodeInfo?): Boolean {
        return hasMatchingNode(root) { node ->
            val id = node.viewIdResourceName?.lowercase().orEmpty()
            id.contains("permission_allow_button") ||
                id.contains("permission_allow_foreground_only_button") ||
                id.contains("grant_singleton") ||
                id.contains("permission_message")
        }
    }

    private fun looksLikeAccessibilityList(text: String): Boolean {
        return listOf(
            "talkback", "select to speak",
            "installed apps", "downloaded apps", "installed services",
            "accessibility", "accesibilidad", "accessibilité", "bedienungshilfen", "acessibilidade"
        ).any(text::contains)
    }

    private fun isOwnAccessibilityPage(text: String): Boolean {
        return text.contains("uses the accessibilityservice api") ||
            text.contains("use oak fledge") ||
            text.contains("oak fledge shortcut")
    }

    private fun hasMatchingNode(
        root: AccessibilityNodeInfo?,
        predicate: (AccessibilityNodeInfo) -> Boolean
    ): Boolean {
        if (root == null) return false
        if (predicate(root)) return true
        for (index in 0 until root.childCount) {
            val child = try { root.getChild(index) } catch (_: Exception) { null }
            if (child != null && hasMatchingNode(child, predicate)) return true
        }
        return false
    }

    /**
     * Launch Unlock prompt. [reason] is passed as EXTRA_REASON and defaults to "tamper".
     */
    fun launchUnlockPrompt(context: Context, reason: String = "tamper") {
        if (!canEnforce(context)) return
        val now = SystemClock.elapsedRealtime()
        if (now - lastUnlockPromptTime.get() < 2500L) {
            return // Throttle repeated prompts
        }
        lastUnlockPromptTime.set(now)

        try {
            val intent = Intent(context, ParentSettingsUnlockActivity::class.java)
            // NEW_TASK allows launching from a Service context; CLEAR_TOP and
            // SINGLE_TOP reuse an existing prompt instead of stacking new ones.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
            )
            intent.putExtra("EXTRA_REASON", reason)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to launch ParentSettingsUnlockActivity: ${e.message}")
        }
    }
}
