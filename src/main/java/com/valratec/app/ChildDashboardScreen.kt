/*
 * Keeps the dashboard's data in remembered MutableStates, which refreshChildDashboard fills from
 * the server, and draws them in one scrolling column. A single refresh lambda reloads those states
 * and then re-checks protection. It runs once on first composition and again through
 * disposableEffectFor, which is tied to the lifecycle owner. The two request buttons only set
 * dialog flags; the dialogs, drawn after the column, pass their answers to an AppLimitsManager.
 */
package com.valratec.app

import android.text.format.DateFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.safeAppLimits
import com.valratec.app.services.AppLimitsManager
import com.valratec.app.ui.components.DailyBalanceRing
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.ProtectionStatus
import java.util.Date

/**
 * The child's home: today's score and coaching, the privacy break, what protection still misses,
 * and the requests to the parent (more time, a Quiet Perch).
 */
@Composable
fun ChildDashboardScreen(activity: MainActivity, nav: NavHostController) {
    // Null until a refresh fills it; DailyBalanceRing receives it as it is.
    val score = remember { mutableStateOf<Int?>(null) }
    val streakDays = remember { mutableStateOf(0) }
    val trustTier = remember { mutableStateOf("") }
    val trustTierDesc = remember { mutableStateOf("") }
    val summary = remember { mutableStateOf<String?>(null) }
    val wellbeing = remember { mutableStateOf<DailyWellbeingResponse?>(null) }
    // End of the Quiet Perch in epoch milliseconds. 0 means there is none, and any value not in
    // the future hides the line.
    val privacyUntil = remember { mutableStateOf(0L) }
    // Starts true, so the usage-access warning stays hidden until a refresh reports otherwise.
    val isUsageAccessGranted = remember { mutableStateOf(true) }
    // Checked locally during composition, so the protection section has a value before any network
    // call finishes.
    val protection = remember { mutableStateOf(ProtectionStatus.check(activity)) }
    val showFocusDialog = remember { mutableStateOf(false) }
    val showPrivacyDialog = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Created once and bound to this screen's coroutine scope. Both dialogs send their requests
    // through it.
    val limits = remember { AppLimitsManager(activity, activity.apiService, scope) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Protection is re-checked only after the server refresh has finished, on every run of this
    // lambda.
    val refresh: suspend () -> Unit = {
        refreshChildDashboard(
            activity.apiService, activity, score, streakDays, trustTier, trustTierDesc,
            summary, wellbeing, privacyUntil, isUsageAccessGranted,
        )
        protection.value = ProtectionStatus.check(activity)
    }
    // On open and on every return to the app, so a parent's answer or a newly granted permission
    // shows without a restart.
    LaunchedEffect(Unit) { refresh() }
    // Keyed on the lifecycle owner: if the owner changes, the effect is disposed and set up again
    // for the new one.
    DisposableEffect(lifecycleOwner) { disposableEffectFor(lifecycleOwner, scope, refresh) }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        DailyBalanceRing(score = score.value, insightText = summary.value)
        Text("${streakDays.value}-day streak", fontWeight = FontWeight.Bold)
        if (trustTier.value.isNotEmpty()) {
            Text("Trust tier: ${trustTier.value}", fontWeight = FontWeight.Bold)
            Text(trustTierDesc.value, style = MaterialTheme.typography.bodySmall)
        }
        // Without usage access the server's minutes are not this phone's real use.
        if (!isUsageAccessGranted.value) {
            Text("Screen time can't be measured until usage access is on.")
        } else {
            // Exactly one pickup is singular. For example, 95 minutes and 3 pickups read "95 min
            // on screen today · 3 pickups".
            wellbeing.value?.let { Text("${it.screen_time_minutes} min on screen today · ${it.pickups} ${if (it.pickups == 1) "pickup" else "pickups"}") }
        }
        // The clock is read during composition, so this line appears or disappears only when the
        // screen recomposes.
        if (privacyUntil.value > System.currentTimeMillis()) {
            // DateFormat.getTimeFormat follows the device's 12- or 24-hour setting.
            Text("Quiet Perch until ${DateFormat.getTimeFormat(activity).format(Date(privacyUntil.value))}", color = EnkrovaColors.good)
        }
        // Optional pieces (battery, family web filter) are listed but leave protection on.
        if (protection.value.isActive) {
            Text("Protection is on", color = EnkrovaColors.good, fontWeight = FontWeight.Bold)
        } else {
            Text("Protection needs attention", color = EnkrovaColors.alert, fontWeight = FontWeight.Bold)
        }
        protection.value.missing.forEach {
            Text(it.title, fontWeight = FontWeight.Bold)
            Text(it.reason, style = MaterialTheme.typography.bodySmall)
        }
        Button(
            onClick = { showFocusDialog.value = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
        ) { Text("Ask for more time") }
        OutlinedButton(onClick = { showPrivacyDialog.value = true }, modifier = Modifier.fillMaxWidth()) {
            Text("Ask for a Quiet Perch")
        }
        TextButton(onClick = ChildLocationSettingsAction(activity)) { Text("Location settings") }
    }

    if (showFocusDialog.value) {
        // The targets are "Screen time" first, then each app limit's name from today's goals;
        // before any wellbeing has loaded, only "Screen time" is listed. A blank reason adds
        // nothing. For example, 15, "Screen time" and " homework " send "15 minutes for Screen
        // time ('homework')".
        FocusTimeRequestDialog(
            targets = listOf("Screen time") + wellbeing.value?.goals?.safeAppLimits().orEmpty().map { it.app_name },
            onSubmit = { minutes, target, reason ->
                showFocusDialog.value = false
                val why = reason.trim().let { if (it.isEmpty()) "" else " ('$it')" }
                limits.requestExtraTime("$minutes minutes for $target$why")
            },
            onDismiss = { showFocusDialog.value = false },
        )
    }
    if (showPrivacyDialog.value) {
        // Unlike the more-time request, the minutes and the reason are passed separately rather
        // than built into one sentence.
        PrivacyWindowRequestDialog(
            onSubmit = { minutes, reason ->
                showPrivacyDialog.value = false
                limits.requestPrivacyWindow(minutes, reason)
            },
            onDismiss = { showPrivacyDialog.value = false },
        )
    }
}
