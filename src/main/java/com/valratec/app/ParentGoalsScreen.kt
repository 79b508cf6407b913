package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.network.AllowedApp
import com.valratec.app.network.AppLimitItem
import com.valratec.app.network.LIMIT_BLOCK
import com.valratec.app.network.safeAppLimits
import com.valratec.app.network.safeCategoryLimits
import com.valratec.app.ui.parent.AlwaysAllowedSection
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.friendlyError
import java.util.concurrent.CancellationException

/**
 * A child's guardrails: daily and category limits, app limits, reminders, Roost Time, motion
 * alerts and always-allowed apps, saved together. The route passes its own arguments; the Limits
 * tab passes its selected child and has no back button.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParentGoalsScreen(
    activity: MainActivity,
    nav: NavHostController,
    deviceId: String = remember { nav.currentBackStackEntry?.arguments?.getString("deviceId").orEmpty() },
    deviceName: String = remember { nav.currentBackStackEntry?.arguments?.getString("deviceName").orEmpty() },
    showBack: Boolean = true,
) {
    val scope = rememberCoroutineScope()
    val dailyLimit = remember { mutableStateOf("") }
    val socialLimit = remember { mutableStateOf("") }
    val gamingLimit = remember { mutableStateOf("") }
    val entertainmentLimit = remember { mutableStateOf("") }
    val browsingLimit = remember { mutableStateOf("") }
    val communicationLimit = remember { mutableStateOf("") }
    val windDownStart = remember { mutableStateOf("") }
    val windDownEnd = remember { mutableStateOf("") }
    val fieldErrors = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val statusIsError = remember { mutableStateOf(false) }
    val statusMessage = remember { mutableStateOf<String?>(null) }
    val isSaving = remember { mutableStateOf(false) }
    // Nothing here pauses the guardrails, so every save keeps them switched on.
    val isGoalsActive = remember { mutableStateOf(true) }
    val isWalkAlertsEnabled = remember { mutableStateOf(false) }
    val isDriveAlertsEnabled = remember { mutableStateOf(false) }
    val appLimitsList = remember { mutableStateOf<List<AppLimitItem>>(emptyList()) }
    val limitModes = remember { mutableStateOf<Map<String, String>>(emptyMap()) }
    val reminderMinutes = remember { mutableStateOf(5) }
    val alwaysAllowedChanged = remember { mutableStateOf(false) }
    val alwaysAllowed = remember { mutableStateOf<List<AllowedApp>>(emptyList()) }
    val justSaved = remember { mutableStateOf(false) }
    val loaded = remember { mutableStateOf(false) }

    // The form stays hidden until the saved goals are in, since saving replaces them all.
    LaunchedEffect(deviceId) {
        try {
            val goals = activity.apiService.getDeviceWellbeing(deviceId).goals
            val categories = goals?.safeCategoryLimits().orEmpty()
            dailyLimit.value = goals?.daily_screen_time_limit_minutes?.toString().orEmpty()
            socialLimit.value = (categories["social"] ?: goals?.social_limit_minutes)?.toString().orEmpty()
            gamingLimit.value = categories["gaming"]?.toString().orEmpty()
            entertainmentLimit.value = categories["entertainment"]?.toString().orEmpty()
            browsingLimit.value = categories["browsing"]?.toString().orEmpty()
            communicationLimit.value = categories["communication"]?.toString().orEmpty()
            windDownStart.value = goals?.wind_down_start.orEmpty()
            windDownEnd.value = goals?.wind_down_end.orEmpty()
            isWalkAlertsEnabled.value = goals?.walk_alerts_enabled ?: false
            isDriveAlertsEnabled.value = goals?.drive_alerts_enabled ?: false
            appLimitsList.value = goals?.safeAppLimits().orEmpty()
            limitModes.value = goals?.limit_modes.orEmpty()
            reminderMinutes.value = goals?.reminder_minutes ?: 5
            alwaysAllowed.value = goals?.always_allowed.orEmpty()
            loaded.value = true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            statusIsError.value = true
            statusMessage.value = "Couldn't load the guardrails. ${friendlyError(e)}"
        }
    }

    val saveAction = remember(deviceId) {
        ParentGoalsSaveAction(
            scope, dailyLimit, socialLimit, gamingLimit, entertainmentLimit, browsingLimit,
            communicationLimit, windDownStart, windDownEnd, fieldErrors, statusIsError, statusMessage,
            isSaving, activity.apiService, deviceId, isGoalsActive, isWalkAlertsEnabled,
            isDriveAlertsEnabled, appLimitsList, limitModes, reminderMinutes, alwaysAllowedChanged,
            alwaysAllowed, justSaved,
        )
    }
    val tfColors = OutlinedTextFieldDefaults.colors()
    val cardShape = RoundedCornerShape(16.dp)
    val cardColors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)
    val cardBorder = BorderStroke(1.dp, MaterialTheme.colorScheme.outline)

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(deviceName, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            navigationIcon = {
                if (showBack) {
                    IconButton(onClick = { nav.popBackStack() }) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                } else {
                    Spacer(modifier = Modifier.width(12.dp))
                }
            }
        )
    }) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (loaded.value) {
                Card(Modifier.fillMaxWidth(), shape = cardShape, colors = cardColors, border = cardBorder) {
                    ParentGoalsCardContent(dailyLimit, fieldErrors, tfColors, limitModes, reminderMinutes) { key ->
                        limitModes.value[key] ?: LIMIT_BLOCK
                    }
                }
                Card(Modifier.fillMaxWidth(), shape = cardShape, colors = cardColors, border = cardBorder) {
                    ParentGoalsCardContent(
                        socialLimit, fieldErrors, tfColors, limitModes, reminderMinutes,
                        gamingLimit, entertainmentLimit, browsingLimit, communicationLimit,
                    )
                }
                if (appLimitsList.value.isNotEmpty()) {
                    Card(Modifier.fillMaxWidth(), shape = cardShape, colors = cardColors, border = cardBorder) {
                        Text(
                            "App Time Limits",
                            modifier = Modifier.padding(start = 16.dp, top = 16.dp, end = 16.dp),
                            color = MaterialTheme.colorScheme.onSurface,
                            fontWeight = FontWeight.Bold,
                        )
                        appLimitsList.value.forEach { appLimit ->
                            key(appLimit.package_name) { ParentGoalsAppLimitRowContent(appLimitsList, appLimit) }
                        }
                    }
                }
                Card(Modifier.fillMaxWidth(), shape = cardShape, colors = cardColors, border = cardBorder) {
                    ParentGoalsReminderContent(reminderMinutes)
                }
                Card(Modifier.fillMaxWidth(), shape = cardShape, colors = cardColors, border = cardBorder) {
                    RoostTimeCardContent(windDownStart, fieldErrors, tfColors, windDownEnd)()
                }
                Card(Modifier.fillMaxWidth(), shape = cardShape, colors = cardColors, border = cardBorder) {
                    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("Motion safety", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Walk alerts", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            Switch(checked = isWalkAlertsEnabled.value, onCheckedChange = WalkAlertsEnabledChanged(isWalkAlertsEnabled))
                        }
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Drive alerts", Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
                            Switch(checked = isDriveAlertsEnabled.value, onCheckedChange = DriveAlertsEnabledChanged(isDriveAlertsEnabled))
                        }
                    }
                }
                AlwaysAllowedSection(
                    deviceId, deviceName, activity.apiService, alwaysAllowed.value,
                    AlwaysAllowedSelected(alwaysAllowed, alwaysAllowedChanged),
                )
            } else if (statusMessage.value == null) {
                Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = EnkrovaColors.clay)
                }
            }
            if (statusMessage.value != null) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = if (statusIsError.value) MaterialTheme.colorScheme.errorContainer else MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    ParentGoalsStatusText(statusMessage, statusIsError)()
                }
            }
            if (loaded.value) {
                // A second tap while a save runs does nothing.
                Button(
                    onClick = if (isSaving.value) NoOpParentGoalsAction else saveAction,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
                ) {
                    Text(if (justSaved.value) "Saved" else if (isSaving.value) "Saving…" else "Save")
                }
            }
        }
    }
}
