package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.ApiService
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One child's card: name and status, today's stats with the links to the child's screens, and the
 * phone's screen checks (the latest one to view, a new one to ask for).
 */
@Composable
fun DeviceCardContent(
    dev: DeviceResponse,
    scope: CoroutineScope,
    viewingScreenshotData: MutableState<ScreenshotViewerData?>,
    apiService: ApiService,
    requestingScreenshotDeviceId: MutableState<String?>,
    deviceWellbeingMap: MutableState<Map<String, DailyWellbeingResponse>>,
    onNavigateToAnalytics: (String, String) -> Unit,
    onNavigateToGoals: (String, String) -> Unit,
    onNavigateToWeb: (String, String) -> Unit,
) {
    val wb = deviceWellbeingMap.value[dev.id]
    // What came of asking this phone for a screen check, shown under the card's buttons.
    val deviceStatusMessage = remember { mutableStateOf<String?>(null) }
    Column(Modifier.padding(vertical = 8.dp)) {
        Column(Modifier.padding(horizontal = 14.dp, vertical = 6.dp)) {
            Text(dev.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            Text(
                when {
                    dev.is_online -> "Online" + (dev.current_app_label?.let { " · $it" } ?: "")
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
        Row(Modifier.padding(horizontal = 6.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            dev.last_screenshot_url?.let { url ->
                TextButton(onClick = {
                    viewingScreenshotData.value = ScreenshotViewerData(
                        screenshotUrl = url,
                        topBarTitle = "Latest screen check",
                        topBarSubtitle = "${dev.name} • ${formatTimestampWithTime(dev.last_screenshot_at)}",
                        riskLevel = "",
                        tag = dev.last_screenshot_tag ?: "",
                        reason = dev.last_screenshot_reason ?: "",
                        isFromAlert = false,
                    )
                }) { Text("View last check") }
            }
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
                        requestingScreenshotDeviceId.value = null
                    }
                },
                enabled = requestingScreenshotDeviceId.value == null,
            ) {
                if (requestingScreenshotDeviceId.value == dev.id) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                else Text("Check screen now")
            }
        }
        if (deviceStatusMessage.value != null) DeviceStatusTextContent(deviceStatusMessage)()
    }
}
