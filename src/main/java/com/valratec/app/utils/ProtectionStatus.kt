/*
 * Builds the list of device-protection requirements that are currently unmet and wraps it in a
 * Snapshot. check() queries MainActivity, the accessibility service, ScreenCheckHealth,
 * ChildComplianceNotification and FamilyFilter afresh on every call and keeps no state between
 * calls. Snapshot then splits that list by each requirement's required flag to decide whether
 * protection counts as active.
 */
package com.valratec.app.utils

import android.content.Context
import com.valratec.app.MainActivity
import com.valratec.app.services.AccountabilityAccessibilityService

/**
 * Answers "is this device being protected?" as a list of the specific
 * requirements that are currently missing.
 */
object ProtectionStatus {

    /**
     * True only if the accessibility service is enabled in Settings and is
     * currently connected.
     */
    fun isAccessibilityRunning(context: Context): Boolean =
        MainActivity.isAccessibilityServiceEnabled(context) &&
            AccountabilityAccessibilityService.isConnected()

    /**
     * The required flag decides whether a missing entry blocks Snapshot.isActive: FAMILY_FILTER
     * and BATTERY are optional, so a device missing only those still counts as active.
     */
    enum class Requirement(
        val title: String,
        val reason: String,
        val required: Boolean
    ) {
        ACCESSIBILITY(
            "Accessibility service",
            "Lets the app see which app is open, enforce limits and run safety checks.",
            required = true
        ),
        ACCESSIBILITY_NOT_RUNNING(
            "Accessibility service is switched on but not running",
            "Your phone stopped it. Turn it off and on again in Accessibility settings.",
            required = true
        ),
        SCREEN_CHECKS(
            "Safety screen checks aren't working",
            "Restarting the Accessibility service usually fixes this.",
            required = true
        ),
        USAGE_ACCESS(
            "Usage access",
            "Measures screen time accurately for the Daily Lift score.",
            required = true
        ),
        NOTIFICATIONS(
            "Notifications",
            "Keeps the always-visible status notification on screen.",
            required = true
        ),
        FAMILY_FILTER(
            "Family web filter",
            "Blocks adult websites in every app and turns on SafeSearch, using " +
                "Android's Private DNS setting.",
            required = false
        ),
        BATTERY(
            "Unrestricted battery",
            "Stops your phone from switching protection off to save battery.",
            required = false
        );
    }

    /**
     * Example: missing = [USAGE_ACCESS, BATTERY] gives missingRequired = [USAGE_ACCESS] and
     * isActive = false, while missing = [BATTERY] alone gives isActive = true.
     */
    data class Snapshot(val missing: List<Requirement>) {
        /** Active only if no *required* piece is missing. */
        val isActive: Boolean get() = missing.none { it.required }
        val missingRequired: List<Requirement> get() = missing.filter { it.required }
    }

    fun check(context: Context): Snapshot {
        val missing = mutableListOf<Requirement>()

        // The settings switch records what was requested; the service
        // connection records whether it is running.
        val enabledInSettings = MainActivity.isAccessibilityServiceEnabled(context)

        // At most one of ACCESSIBILITY and ACCESSIBILITY_NOT_RUNNING is added, because the
        // connection is only checked once the settings switch is on.
        when {
            !enabledInSettings ->
                missing += Requirement.ACCESSIBILITY
            !AccountabilityAccessibilityService.isConnected() ->
                missing += Requirement.ACCESSIBILITY_NOT_RUNNING
        }

        // Failing screen checks are only reported while the service is both
        // enabled and connected.
        if (enabledInSettings &&
            AccountabilityAccessibilityService.isConnected() &&
            ScreenCheckHealth.isSupported() &&
            ScreenCheckHealth.isFailing()) {
            // Because of the guard above, SCREEN_CHECKS never appears together with either
            // accessibility entry.
            missing += Requirement.SCREEN_CHECKS
        }

        if (!MainActivity.isUsageAccessEnabled(context)) {
            missing += Requirement.USAGE_ACCESS
        }
        if (!ChildComplianceNotification.areNotificationsEnabled(context)) {
            missing += Requirement.NOTIFICATIONS
        }
        if (!MainActivity.isBatteryExemptionEnabled(context)) {
            missing += Requirement.BATTERY
        }
        if (!FamilyFilter.isOn(context)) {
            missing += Requirement.FAMILY_FILTER
        }

        // Entries appear in the order they were checked, not in enum declaration order, so BATTERY
        // comes before FAMILY_FILTER.
        return Snapshot(missing)
    }
}
