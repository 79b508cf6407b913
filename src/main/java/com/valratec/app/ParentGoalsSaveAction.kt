/*
 * Turns the parent goals form, held in shared Compose MutableState fields, into one save request
 * for a device. Calling the object first checks the six minute fields and the wind-down pair,
 * records each problem in fieldErrors under a field key, and stops with an error status if any are
 * found. Otherwise it sets isSaving and launches a coroutine on the given scope that builds an
 * UpdateGoalsPayload and calls updateDeviceGoals. The outcome is written back into the status,
 * justSaved and alwaysAllowedChanged states.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

import com.valratec.app.network.AllowedApp
import com.valratec.app.network.ApiService
import com.valratec.app.network.AppLimitItem
import com.valratec.app.network.UpdateGoalsPayload
import com.valratec.app.utils.friendlyError

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the no-argument function type, so an instance can be passed wherever a () -> Unit
 * handler is expected.
 */
class ParentGoalsSaveAction(
    private val scope: CoroutineScope,
    private val dailyLimit: MutableState<String>,
    private val socialLimit: MutableState<String>,
    private val gamingLimit: MutableState<String>,
    private val entertainmentLimit: MutableState<String>,
    private val browsingLimit: MutableState<String>,
    private val communicationLimit: MutableState<String>,
    private val windDownStart: MutableState<String>,
    private val windDownEnd: MutableState<String>,
    private val fieldErrors: MutableState<Map<String, String>>,
    private val statusIsError: MutableState<Boolean>,
    private val statusMessage: MutableState<String?>,
    private val isSaving: MutableState<Boolean>,
    private val apiService: ApiService,
    private val deviceId: String,
    private val isGoalsActive: MutableState<Boolean>,
    private val isWalkAlertsEnabled: MutableState<Boolean>,
    private val isDriveAlertsEnabled: MutableState<Boolean>,
    private val appLimitsList: MutableState<List<AppLimitItem>>,
    private val limitModes: MutableState<Map<String, String>>,
    private val reminderMinutes: MutableState<Int>,
    private val alwaysAllowedChanged: MutableState<Boolean>,
    private val alwaysAllowed: MutableState<List<AllowedApp>>,
    private val justSaved: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Validate every minutes field before sending anything, collecting
        // all the errors at once instead of stopping at the first one.
        val errors = mutableMapOf<String, String>()
        // Closes over errors: each call stores the parser's error under its key and still returns
        // the parsed minutes, which may be null and is then sent as null.
        fun parseMinutes(key: String, value: String): Int? {
            val (minutes, error) = parseLimitMinutes(value)
            if (error != null) errors[key] = error
            return minutes
        }

        val dailyVal = parseMinutes("daily", dailyLimit.value)
        val socialVal = parseMinutes("social", socialLimit.value)
        val gamingVal = parseMinutes("gaming", gamingLimit.value)
        val entertainmentVal = parseMinutes("entertainment", entertainmentLimit.value)
        val browsingVal = parseMinutes("browsing", browsingLimit.value)
        val communicationVal = parseMinutes("communication", communicationLimit.value)

        // Both times stay null, and go out as null, when both inputs are blank.
        var normalizedStart: String? = null
        var normalizedEnd: String? = null
        // Filling either side requires both to parse. For example, a start of 21:30 with a blank
        // end records an end error asking for a wake-up time, while a filled but unreadable value
        // gets the 24-hour hint.
        if (windDownStart.value.isNotBlank() || windDownEnd.value.isNotBlank()) {
            normalizedStart = normalizeHhMm(windDownStart.value)
            normalizedEnd = normalizeHhMm(windDownEnd.value)
            if (normalizedStart == null) errors["start"] =
                if (windDownStart.value.isBlank()) "Enter a bedtime too, or clear both" else "Use 24-hour time, like 21:30"
            if (normalizedEnd == null) errors["end"] =
                if (windDownEnd.value.isBlank()) "Enter a wake-up time too, or clear both" else "Use 24-hour time, like 06:30"
        }

        // Replaced on every attempt, so errors from an earlier try disappear once the fields are
        // valid.
        fieldErrors.value = errors
        if (errors.isNotEmpty()) {
            statusIsError.value = true
            statusMessage.value = "Please fix the highlighted fields."
            return
        }

        isSaving.value = true
        statusMessage.value = null
        scope.launch {
            try {
                // Only categories that produced a value are added. The social value is sent twice,
                // in social_limit_minutes and in this map.
                val categoryLimits = mutableMapOf<String, Int>()
                if (socialVal != null) categoryLimits["social"] = socialVal
                if (gamingVal != null) categoryLimits["gaming"] = gamingVal
                if (entertainmentVal != null) categoryLimits["entertainment"] = entertainmentVal
                if (browsingVal != null) categoryLimits["browsing"] = browsingVal
                if (communicationVal != null) categoryLimits["communication"] = communicationVal

                val payload = UpdateGoalsPayload(
                    daily_screen_time_limit_minutes = dailyVal,
                    social_limit_minutes = socialVal,
                    wind_down_start = normalizedStart,
                    wind_down_end = normalizedEnd,
                    is_active = isGoalsActive.value,
                    walk_alerts_enabled = isWalkAlertsEnabled.value,
                    drive_alerts_enabled = isDriveAlertsEnabled.value,
                    app_limits = appLimitsList.value,
                    category_limits = categoryLimits,
                    limit_modes = limitModes.value,
                    reminder_minutes = reminderMinutes.value,
                    // Only resend the always-allowed list when it was changed.
                    always_allowed = if (alwaysAllowedChanged.value) alwaysAllowed.value else null,
                )
                // If this throws, every state update below is skipped, so alwaysAllowedChanged
                // stays true and the list is resent on the next attempt.
                apiService.updateDeviceGoals(deviceId, payload)
                alwaysAllowedChanged.value = false
                statusIsError.value = false
                statusMessage.value = "Guardrails saved."
                // Keep the saved confirmation up for three seconds.
                justSaved.value = true
                delay(3000)
                justSaved.value = false
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                statusIsError.value = true
                statusMessage.value = "Couldn't save. ${friendlyError(e)}"
            } finally {
                // On success this runs only after the three-second delay, so isSaving stays true
                // until the confirmation ends.
                isSaving.value = false
            }
        }
    }
}
