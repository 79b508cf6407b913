/*
 * Draws one entry of the device list as a themed card around DeviceCardContent. The item at the
 * given index is cast to a device, the card colours follow the system dark-mode setting, and the
 * screen state, services and navigation callbacks the card uses are passed to the card content.
 */
package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.valratec.app.network.ApiService
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.network.ScreenCheckItem
import com.valratec.app.ui.theme.EnkrovaColors

import kotlinx.coroutines.CoroutineScope

/**
 * Device card wrapper for each entry of the device list.
 */
class DeviceItemContent(
    private val items: List<*>,
    private val scope: CoroutineScope,
    private val screenCheckHistory: MutableState<Map<String, List<ScreenCheckItem>>>,
    private val screenCheckIndex: MutableState<Map<String, Int>>,
    private val viewingScreenshotData: MutableState<ScreenshotViewerData?>,
    private val apiService: ApiService,
    private val requestingScreenshotDeviceId: MutableState<String?>,
    private val deviceWellbeingMap: MutableState<Map<String, DailyWellbeingResponse>>,
    private val onNavigateToAnalytics: (deviceId: String, deviceName: String) -> Unit,
    private val onNavigateToGoals: (deviceId: String, deviceName: String) -> Unit,
    private val onNavigateToWeb: (deviceId: String, deviceName: String) -> Unit,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // Every entry of items must be a DeviceResponse; any other value fails the cast, and an
        // index outside the list throws.
        val dev = items[index] as DeviceResponse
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
                // The card content gets only the states and callbacks it reads or writes.
                DeviceCardContent(dev = dev, scope = scope, screenCheckHistory = screenCheckHistory, screenCheckIndex = screenCheckIndex, viewingScreenshotData = viewingScreenshotData, apiService = apiService, requestingScreenshotDeviceId = requestingScreenshotDeviceId, deviceWellbeingMap = deviceWellbeingMap, onNavigateToAnalytics = onNavigateToAnalytics, onNavigateToGoals = onNavigateToGoals, onNavigateToWeb = onNavigateToWeb)
            }
    }
}
