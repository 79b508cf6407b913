/*
 * Builds one child's device card from the shared dashboard states: the status line, the summary
 * card with today's wellbeing numbers, a badge counting today's flagged checks, a pager through
 * the phone's screen checks and a button that asks the phone for a new one. Screen-check lists and
 * the pager position are kept per device id in maps shared with the caller, and the id of the one
 * device with a request in flight is shared across all cards. Opening a check only fills
 * viewingScreenshotData; this card draws no viewer itself.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.ApiService
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.network.ScreenCheckItem
import com.valratec.app.network.parseServerInstant
import com.valratec.app.ui.components.ClearSkyBadge
import com.valratec.app.utils.friendlyError
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One child's card: name and status, today's stats with the links to the child's screens, and the
 * phone's screen checks (today's tally, each check to browse and view, a new one to ask for).
 */
@Composable
fun DeviceCardContent(
    dev: DeviceResponse,
    scope: CoroutineScope,
    screenCheckHistory: MutableState<Map<String, List<ScreenCheckItem>>>,
    screenCheckIndex: MutableState<Map<String, Int>>,
    viewingScreenshotData: MutableState<ScreenshotViewerData?>,
    apiService: ApiService,
    requestingScreenshotDeviceId: MutableState<String?>,
    deviceWellbeingMap: MutableState<Map<String, DailyWellbeingResponse>>,
    onNavigateToAnalytics: (String, String) -> Unit,
    onNavigateToGoals: (String, String) -> Unit,
    onNavigateToWeb: (String, String) -> Unit,
) {
    // Null until the wellbeing map holds this device, in which case the screen time and unlock
    // counts below fall back to 0.
    val wb = deviceWellbeingMap.value[dev.id]
    // What came of asking this phone for a screen check, shown under the card's buttons.
    val deviceStatusMessage = remember { mutableStateOf<String?>(null) }
    // Loaded again when a refresh of the family shows a newer check; a failed load keeps the last.
    LaunchedEffect(dev.id, dev.last_screenshot_at) {
        // The loaded list replaces this device's entry; += builds a new map and assigns it to the
        // state, which is what lets Compose notice the change.
        runCatching { apiService.getScreenChecks(dev.id) }.onSuccess { screenCheckHistory.value += dev.id to it }
    }
    val checks = screenCheckHistory.value[dev.id].orEmpty()
    // Clamps the stored index into the current list, which can shrink after a reload: index 5 with
    // 3 checks shows index 2, and an empty list gives 0. The stored map itself is not rewritten.
    val shown = (screenCheckIndex.value[dev.id] ?: 0).coerceIn(0, (checks.size - 1).coerceAtLeast(0))
    // A check counts when it has a tag and its server time falls on today's date in the phone's
    // time zone; a time that fails to parse gives null and is left out.
    val flaggedToday = checks.filter {
        it.tag != null && parseServerInstant(it.created_at)?.atZone(ZoneId.systemDefault())?.toLocalDate() == LocalDate.now()
    }
    // Fills the shared viewer state with this check; riskLevel is always blank here, and a missing
    // tag or reason becomes an empty string.
    fun view(check: ScreenCheckItem) {
        viewingScreenshotData.value = ScreenshotViewerData(
            screenshotUrl = check.url,
            topBarTitle = "Screen check",
            topBarSubtitle = "${dev.name} • ${formatTimestampWithTime(check.created_at)}",
            riskLevel = "",
            tag = check.tag ?: "",
            reason = check.reason ?: "",
            isFromAlert = false,
        )
    }
    Column(Modifier.padding(vertical = 8.dp)) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) {
            Text(dev.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                when {
                    // A current app label is appended after a dot when present, e.g. label Reader
                    // gives "Online · Reader".
                    dev.is_online -> "Online" + (dev.current_app_label?.let { " · $it" } ?: "")
                    // Checked only for offline devices, since the online branch wins first.
                    dev.last_ping.isBlank() -> "Waiting for the phone's first check-in"
                    else -> "Offline · last seen ${formatTimestampWithTime(dev.last_ping)}"
                },
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        DashboardSummaryCard(
            dev = dev,
            screenMins = wb?.screen_time_minutes ?: 0,
            pickups = wb?.pickups ?: 0,
            wb = wb,
            onNavigateToAnalytics = onNavigateToAnalytics,
            onNavigateToGoals = onNavigateToGoals,
            onNavigateToWeb = onNavigateToWeb,
        )
        // hazardsDetected counts flagged checks in the loaded list, while checksCount is the
        // server's screenshots_today figure, so the two come from different sources.
        ClearSkyBadge(
            hazardsDetected = flaggedToday.size,
            checksCount = dev.screenshots_today,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            // A notice says "Tap to see what happened": the newest flagged check opens.
            onClick = flaggedToday.firstOrNull()?.let { check -> { view(check) } },
        )
        if (checks.isNotEmpty()) {
            Row(Modifier.padding(horizontal = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                // Moving left lowers the index toward the start of the list, which the
                // descriptions call newer; disabled at 0 so it never goes negative.
                IconButton(onClick = { screenCheckIndex.value += dev.id to shown - 1 }, enabled = shown > 0) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Newer check")
                }
                // Counts from 1 for display: index 0 of 4 checks reads "Check 1 of 4".
                TextButton(onClick = { view(checks[shown]) }, modifier = Modifier.weight(1f)) {
                    Text("Check ${shown + 1} of ${checks.size} · ${formatTimestampWithTime(checks[shown].created_at)}")
                }
                IconButton(onClick = { screenCheckIndex.value += dev.id to shown + 1 }, enabled = shown < checks.size - 1) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "Older check")
                }
            }
        }
        Row(Modifier.padding(horizontal = 6.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // One request at a time across the family, so a second tap can't send it twice.
            TextButton(
                onClick = {
                    requestingScreenshotDeviceId.value = dev.id
                    scope.launch {
                        deviceStatusMessage.value = try {
                            apiService.requestScreenshot(dev.id)
                            "Asked ${dev.name}'s phone for a screen check. It shows here once the phone sends it."
                        } catch (e: Exception) {
                            "Couldn't ask for a screen check. ${friendlyError(e)}"
                        }
                        // Cleared after either outcome, re-enabling the button on every card.
                        requestingScreenshotDeviceId.value = null
                    }
                },
                enabled = requestingScreenshotDeviceId.value == null,
            ) {
                // Only the card with the request in flight shows the spinner; the others are just
                // disabled.
                if (requestingScreenshotDeviceId.value == dev.id) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                else Text("Check screen now")
            }
        }
        if (deviceStatusMessage.value != null) DeviceStatusTextContent(deviceStatusMessage)()
    }
}
