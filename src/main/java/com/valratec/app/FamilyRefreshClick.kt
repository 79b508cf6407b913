package com.valratec.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.utils.AlertNotifier
import com.valratec.app.utils.TokenManager
import com.valratec.app.utils.friendlyError
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Loads the whole family on [scope]: its name, the devices, the open and archived alerts and each
 * child's wellbeing for today. The alerts go to [AlertNotifier], which posts the ones it hasn't
 * seen as phone notifications. A failed first load leaves the retry card; a failed later one keeps
 * what is shown and says so.
 */
fun familyRefreshClick(
    scope: CoroutineScope,
    isRefreshing: MutableState<Boolean>,
    tokenManager: TokenManager,
    apiService: ApiService,
    familyName: MutableState<String>,
    devices: MutableState<List<DeviceResponse>>,
    context: Context,
    knownAlertIds: MutableState<Set<String>>,
    alerts: MutableState<List<AlertResponse>>,
    hasLoadedOnce: MutableState<Boolean>,
    loadFailed: MutableState<Boolean>,
    archivedAlerts: MutableState<List<AlertResponse>>,
    deviceWellbeingMap: MutableState<Map<String, DailyWellbeingResponse>>,
    statusMessage: MutableState<String>,
) {
    isRefreshing.value = true
    scope.launch {
        try {
            val loadedDevices = apiService.getDevices()
            val loadedAlerts = apiService.getAlerts()
            val loadedArchive = apiService.getArchivedAlerts()
            val today = LocalDate.now().toString()
            val wellbeing = loadedDevices.associate { it.id to apiService.getDeviceWellbeing(it.id, today) }
            // Alerts that came in since the last load in this session, told in the notice.
            val fresh = loadedAlerts.count { it.id !in knownAlertIds.value }
            if (hasLoadedOnce.value && fresh > 0) statusMessage.value = if (fresh == 1) "1 new alert" else "$fresh new alerts"
            familyName.value = tokenManager.getFamilyName().ifBlank { "The Canopy" }
            devices.value = loadedDevices
            alerts.value = loadedAlerts
            archivedAlerts.value = loadedArchive
            deviceWellbeingMap.value = wellbeing
            knownAlertIds.value = knownAlertIds.value + loadedAlerts.map { it.id }
            hasLoadedOnce.value = true
            loadFailed.value = false
            AlertNotifier.notifyNew(context, loadedAlerts)
        } catch (e: Exception) {
            if (hasLoadedOnce.value) statusMessage.value = "Couldn't refresh your family. ${friendlyError(e)}"
            else loadFailed.value = true
        } finally {
            isRefreshing.value = false
        }
    }
}
