/*
 * Draws one entry of the device list as a themed card around DeviceCardContent. The item at the
 * given index is cast to a device, the card colours follow the system dark-mode setting, and all
 * shared screen state, services and navigation callbacks are passed unchanged to the card content.
 * The change flags for the item scope are settled first and forwarded, so the inner content can
 * tell whether that argument changed.
 */
package com.valratec.app

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.network.DeviceResponse
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

/**
 * Device card wrapper for each entry of the device list.
 */
class DeviceItemContent(
    private val items: List<*>,
    private val scope: CoroutineScope,
    private val screenCheckHistory: MutableState<Map<String, Long?>>,
    private val screenCheckIndex: MutableState<Map<String, Int>>,
    private val viewingScreenshotData: MutableState<String?>,
    private val apiService: ApiService,
    private val requestingScreenshotDeviceId: MutableState<String?>,
    private val statusMessage: MutableState<String?>,
    private val tokenManager: TokenManager,
    private val familyName: MutableState<String>,
    private val devices: MutableState<List<DeviceResponse>>,
    private val context: Context,
    private val knownAlertIds: MutableState<Set<String>>,
    private val alerts: MutableState<List<AlertResponse>>,
    private val hasLoadedOnce: MutableState<Boolean>,
    private val loadFailed: MutableState<Boolean>,
    private val archivedAlerts: MutableState<List<AlertResponse>>,
    private val deviceWellbeingMap: MutableState<Map<String, Double>>,
    private val onNavigateToAnalytics: (deviceId: String, deviceName: String) -> Unit,
    private val dirty: Int,
    private val onNavigateToGoals: (deviceId: String, deviceName: String) -> Unit,
    private val onNavigateToWeb: (deviceId: String, deviceName: String) -> Unit,
) {
    /**
     * The low bits of changed describe itemScope, and the settled flags are forwarded inward as
     * dirty1.
     */
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int, changed: Int) {
        // Change flags of the item scope, forwarded to the card content
        var localDirty = changed
        // Bits 1–3 being zero means the caller does not know whether itemScope changed, so the
        // composer is asked directly.
        if (changed and 0xe == 0) {
            // Marks the scope as changed (4) or unchanged (2); for example, a changed value of 0
            // with a new scope gives localDirty 4.
            localDirty = localDirty or if (currentComposer.changed(itemScope)) 4 else 2
        }
        // Every entry of items must be a DeviceResponse; any other value fails the cast, and an
        // index outside the list throws.
        val dev = items[index] as DeviceResponse
        // Only the itemScope bits are kept, so a changed value of 2 passes through as 2 and a
        // settled 4 stays 4.
        val changed1 = localDirty and 0xe
        // Device card
        val cardContainerColor = if (isSystemInDarkTheme()) EnkrovaColors.inkCard else EnkrovaColors.white
        // Both the fill and the border switch between dark and light palette entries, read again
        // at each composition.
        val cardBorderColor = if (isSystemInDarkTheme()) EnkrovaColors.cardBorderDark else EnkrovaColors.cardBorder
        // A thin 0.8dp border with a 24dp corner frames each device.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = cardContainerColor),
            border = BorderStroke(0.8.dp, cardBorderColor),
            shape = RoundedCornerShape(24.dp)
        ) {
                // The original dirty is passed through untouched, while dirty1 carries only the
                // settled itemScope bits.
                DeviceCardContent(dev = dev, scope = scope, screenCheckHistory = screenCheckHistory, screenCheckIndex = screenCheckIndex, viewingScreenshotData = viewingScreenshotData, apiService = apiService, requestingScreenshotDeviceId = requestingScreenshotDeviceId, statusMessage = statusMessage, tokenManager = tokenManager, familyName = familyName, devices = devices, context = context, knownAlertIds = knownAlertIds, alerts = alerts, hasLoadedOnce = hasLoadedOnce, loadFailed = loadFailed, archivedAlerts = archivedAlerts, deviceWellbeingMap = deviceWellbeingMap, onNavigateToAnalytics = onNavigateToAnalytics, dirty = dirty, dirty1 = changed1, onNavigateToGoals = onNavigateToGoals, onNavigateToWeb = onNavigateToWeb)
            }
    }
}
