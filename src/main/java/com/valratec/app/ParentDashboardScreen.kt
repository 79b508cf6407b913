package com.valratec.app

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.FilterChip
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.network.GenerateCodeRequest
import com.valratec.app.network.ScreenCheckItem
import com.valratec.app.network.parseServerInstant
import com.valratec.app.ui.parent.nav.ActivityView
import com.valratec.app.ui.parent.nav.ParentTab
import com.valratec.app.utils.friendlyError
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.launch

/**
 * The parent's home: the family and a card per child with today's score and stats, the pairing
 * card, and the alerts of the children's phones grouped by day. The family is loaded on arrival
 * and again with the refresh button; a tapped alert notification scrolls to the alerts.
 */
@Composable
internal fun ParentDashboardScreen(
    activity: MainActivity,
    onSignOut: () -> Unit,
    activityView: MutableState<ActivityView>,
    openChildTab: (ParentTab, String) -> Unit,
    goToTab: (ParentTab) -> Unit,
    nav: NavHostController,
) {
    val apiService = activity.apiService
    val tokenManager = activity.tokenManager
    val scope = rememberCoroutineScope()
    val homeListState = rememberLazyListState()
    val isRefreshing = remember { mutableStateOf(false) }
    val familyName = remember { mutableStateOf("") }
    val devices = remember { mutableStateOf<List<DeviceResponse>>(emptyList()) }
    val knownAlertIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    val alerts = remember { mutableStateOf<List<AlertResponse>>(emptyList()) }
    val archivedAlerts = remember { mutableStateOf<List<AlertResponse>>(emptyList()) }
    val hasLoadedOnce = remember { mutableStateOf(false) }
    val loadFailed = remember { mutableStateOf(false) }
    val deviceWellbeingMap = remember { mutableStateOf<Map<String, DailyWellbeingResponse>>(emptyMap()) }
    val statusMessage = remember { mutableStateOf("") }
    val viewingScreenshotData = remember { mutableStateOf<ScreenshotViewerData?>(null) }
    val alertToMarkSafe = remember { mutableStateOf<AlertResponse?>(null) }
    val requestingScreenshotDeviceId = remember { mutableStateOf<String?>(null) }
    // Each child's screen checks, newest first, and the one their card shows.
    val screenCheckHistory = remember { mutableStateOf<Map<String, List<ScreenCheckItem>>>(emptyMap()) }
    val screenCheckIndex = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    val pairingCode = remember { mutableStateOf<String?>(null) }
    val showParentConsentDialog = remember { mutableStateOf(false) }
    // Keyed on the dialog being shown, so each opening starts without the last attempt's error.
    val consentError = remember(showParentConsentDialog.value) { mutableStateOf("") }
    val isGeneratingCode = remember { mutableStateOf(false) }
    val showRenameFamilyDialog = remember { mutableStateOf(false) }
    val newFamilyNameInput = remember { mutableStateOf("") }
    val showArchive = remember { mutableStateOf(false) }
    val todayKey = LocalDate.now().toString()
    val selectedAlertDay = remember { mutableStateOf(todayKey) }

    val refreshFamily = {
        familyRefreshClick(
            scope, isRefreshing, tokenManager, apiService, familyName, devices, activity, knownAlertIds,
            alerts, hasLoadedOnce, loadFailed, archivedAlerts, deviceWellbeingMap, statusMessage,
        )
    }
    LaunchedEffect(Unit) { refreshFamily() }
    // A tapped alert notification: scroll once the alerts are there, then forget the request.
    LaunchedEffect(activity.openAlertsRequested, hasLoadedOnce.value) {
        if (activity.openAlertsRequested && hasLoadedOnce.value) {
            scrollToAlerts(homeListState)
            activity.openAlertsRequested = false
        }
    }

    // Device names go into the route encoded, so a '/' in one stays inside its path segment.
    fun openDeviceRoute(route: String, view: ActivityView?): (String, String) -> Unit = { id, name ->
        view?.let { activityView.value = it }
        nav.navigate("$route/${Uri.encode(id)}/${Uri.encode(name)}")
    }
    val onNavigateToAnalytics = openDeviceRoute("parent_analytics", ActivityView.SCREEN_TIME)
    val onNavigateToGoals = openDeviceRoute("parent_goals", null)
    val onNavigateToWeb = openDeviceRoute("parent_web", ActivityView.WEB)
    val onNavigateToLocation: (String, String) -> Unit = { id, _ -> openChildTab(ParentTab.LOCATION, id) }
    val onSignAndGenerate: (String, String, Boolean, Boolean) -> Unit = { name, relationship, accessibility, aiOptIn ->
        isGeneratingCode.value = true
        scope.launch {
            try {
                pairingCode.value = apiService.generateCode(GenerateCodeRequest(name, relationship, accessibility, aiOptIn)).code
                showParentConsentDialog.value = false
            } catch (e: Exception) {
                // Shown in the consent dialog: it covers the dashboard and its notice.
                consentError.value = "Couldn't get a pairing code. ${friendlyError(e)}"
            } finally {
                isGeneratingCode.value = false
            }
        }
    }

    // Alerts fall under the local day they were raised on; one without a readable time under today.
    val zone = ZoneId.systemDefault()
    val alertsByDay = alerts.value.groupBy { parseServerInstant(it.created_at)?.atZone(zone)?.toLocalDate()?.toString() ?: todayKey }
    val availableDays = (0L..6L).map { LocalDate.now().minusDays(it).toString() }
    val shownDays = if (selectedAlertDay.value == "ALL") alertsByDay.keys.sortedDescending()
    else listOf(selectedAlertDay.value).filter { it in alertsByDay }
    val primaryDev = devices.value.firstOrNull()

    Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.statusBars)) {
        LazyColumn(
            state = homeListState,
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item(key = "header") {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // The name takes only what the pencil leaves, so a long one can't push it out.
                            Text(
                                familyName.value, Modifier.weight(1f, fill = false), maxLines = 1, overflow = TextOverflow.Ellipsis,
                                style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold,
                            )
                            if (hasLoadedOnce.value) IconButton(onClick = {
                                newFamilyNameInput.value = familyName.value
                                showRenameFamilyDialog.value = true
                            }) { Icon(Icons.Default.Edit, contentDescription = "Rename family") }
                        }
                        val todayCount = alertsByDay[todayKey]?.size ?: 0
                        if (primaryDev != null) Text(
                            if (todayCount > 0) "$todayCount ${if (todayCount == 1) "alert" else "alerts"} today" else "No alerts today",
                            modifier = Modifier.clickable(onClick = AlertsOrAnalyticsAction(
                                todayCount, todayKey, { scope.launch { scrollToAlerts(homeListState) } },
                                onNavigateToAnalytics, primaryDev, selectedAlertDay,
                            )),
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    IconButton(onClick = refreshFamily, enabled = !isRefreshing.value) {
                        Icon(Icons.Default.Refresh, contentDescription = "Refresh")
                    }
                    TextButton(onClick = onSignOut) { Text("Sign out") }
                }
            }
            if (!hasLoadedOnce.value) {
                item(key = "family_loading") {
                    FamilyLoadingItem(
                        loadFailed, isRefreshing, scope, tokenManager, apiService, familyName, devices, activity,
                        knownAlertIds, alerts, hasLoadedOnce, archivedAlerts, deviceWellbeingMap, statusMessage,
                    )
                }
            } else {
                if (primaryDev != null) {
                    item(key = "score") {
                        val primaryWb = deviceWellbeingMap.value[primaryDev.id]
                        ScoreCardItemContent(primaryWb, primaryWb?.daily_score, primaryDev, onNavigateToAnalytics)
                    }
                }
                val deviceList = devices.value
                val deviceItem = DeviceItemContent(
                    deviceList, scope, screenCheckHistory, screenCheckIndex, viewingScreenshotData, apiService,
                    requestingScreenshotDeviceId, deviceWellbeingMap, onNavigateToAnalytics, onNavigateToGoals, onNavigateToWeb,
                )
                items(count = deviceList.size, key = { DeviceKeyFunction(deviceList[it]) }) { index -> deviceItem(this, index) }
                item(key = "pairing") {
                    ParentDashboardPairingCardContent(pairingCode, showParentConsentDialog, isGeneratingCode, activity)(this)
                }
                item(key = "alerts_header") {
                    Column {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text("Alerts", Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            TextButton(onClick = { showArchive.value = true }) { Text("Archive (${archivedAlerts.value.size})") }
                        }
                        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            (listOf(todayKey) + availableDays.drop(1).filter { it in alertsByDay } + "ALL").forEach { day ->
                                FilterChip(
                                    selected = selectedAlertDay.value == day,
                                    onClick = { selectedAlertDay.value = day },
                                    label = { Text(if (day == "ALL") "All days" else formatAlertDayLabel(day)) },
                                )
                            }
                        }
                    }
                }
                if (shownDays.isEmpty()) {
                    item(key = "alerts_quiet") {
                        AllQuietItem(todayKey, availableDays, alertsByDay, selectedAlertDay, alerts)
                    }
                }
                shownDays.forEach { day ->
                    val dayAlerts = alertsByDay.getValue(day)
                    item(key = "day_$day") { AlertDayHeader(day, dayAlerts) }
                    val alertItem = AlertItemContent(
                        dayAlerts, viewingScreenshotData, alertToMarkSafe, onNavigateToLocation, scope, apiService,
                        alerts, archivedAlerts, statusMessage, devices,
                    )
                    val alertKey = AlertKey(day)
                    items(count = dayAlerts.size, key = { alertKey(dayAlerts[it]) }) { index -> alertItem.invoke(this, index) }
                }
            }
        }
        StatusNotice(statusMessage)
    }

    if (showRenameFamilyDialog.value) RenameFamilyDialog(tokenManager, newFamilyNameInput, familyName, showRenameFamilyDialog)
    if (showParentConsentDialog.value) ParentConsentDialog(showParentConsentDialog, isGeneratingCode, onSignAndGenerate, consentError.value)
    if (showArchive.value) ArchivedAlertsDialog(archivedAlerts.value) { showArchive.value = false }
    MarkSafeDialog(alertToMarkSafe, scope, apiService, alerts, archivedAlerts, statusMessage)
    ScreenshotViewerDialog(viewingScreenshotData)
}
