/*
 * Builds the card for one position of a lazy alert list. It casts the entry at that index to
 * AlertResponse and gives it to AlertCardItem together with handlers made from the injected state.
 * Three handlers depend on a single MutableState or callback each and are remembered. The five
 * network-backed handlers share the scope, ApiService, alerts list and statusMessage, and are
 * constructed again whenever the row recomposes.
 */
package com.valratec.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.network.DeviceResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Constructor state is shared across rows. items is indexed directly, so the caller must pass
 * in-range indices that point to AlertResponse entries.
 */
class AlertItemContentAlt(
    private val items: List<Any?>,
    private val viewingScreenshotData: MutableState<ScreenshotViewerData?>,
    private val alertToMarkSafe: MutableState<AlertResponse?>,
    private val onNavigateToLocation: (String, String) -> Unit,
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val alerts: MutableState<List<AlertResponse>>,
    private val archivedAlerts: MutableState<List<AlertResponse>>,
    private val statusMessage: MutableState<String>,
    private val devices: MutableState<List<DeviceResponse>>,
) {
    @Composable
    @Suppress("UNCHECKED_CAST")
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // This cast fails at runtime for null or any other type, and the lookup fails for an
        // out-of-range index.
        val alert = items[index] as AlertResponse
        // remember with the MutableState as its key keeps one handler until that state object
        // itself changes.
        val viewScreenshot = remember(viewingScreenshotData) {
            ViewScreenshotHandler(
                viewingScreenshotData = viewingScreenshotData,
            )
        }
        val markAlertSafe = remember(alertToMarkSafe) {
            MarkAlertSafeHandler(
                alertToMarkSafe = alertToMarkSafe,
            )
        }
        // Built without remember, so a fresh instance is created on each recomposition.
        // archivedAlerts goes only to this handler.
        val archiveAlert = ArchiveAlertHandler(
            scope = scope,
            apiService = apiService,
            alerts = alerts,
            archivedAlerts = archivedAlerts,
            statusMessage = statusMessage,
        )
        val ignoreRequest = DismissRequestHandler(
            scope = scope,
            apiService = apiService,
            alerts = alerts,
            statusMessage = statusMessage,
        )
        val declineRequest = DeclineMoreTimeHandler(
            scope = scope,
            apiService = apiService,
            alerts = alerts,
            statusMessage = statusMessage,
        )
        // Derived again from devices on every recomposition.
        val parentDevices = parentDashboardDevices(
            devices = devices,
        )
        val approveRequest = ApproveMoreTimeHandler(
            scope = scope,
            apiService = apiService,
            alerts = alerts,
            statusMessage = statusMessage,
        )
        val grantRequest = GrantAlertAction(
            scope = scope,
            apiService = apiService,
            alerts = alerts,
            statusMessage = statusMessage,
        )
        // A new action is created only when onNavigateToLocation changes identity.
        val navigateToLocation = remember(onNavigateToLocation) {
            NavigateToLocationAction(
                onNavigateToLocation = onNavigateToLocation,
            )
        }
        AlertCardItem(
            alert = alert,
            onViewScreenshot = viewScreenshot,
            onMarkAlertSafe = markAlertSafe,
            onArchive = archiveAlert,
            onIgnore = ignoreRequest,
            onDecline = declineRequest,
            devices = parentDevices,
            onApprove = approveRequest,
            onGrant = grantRequest,
            onNavigateToLocation = navigateToLocation,
        )
    }
}
