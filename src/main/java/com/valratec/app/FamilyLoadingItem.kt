/*
 * Draws a lazy-list card that shows a spinner while the family is loading and switches to an error
 * message with a retry button once loadFailed is true. The card itself reads only loadFailed and
 * isRefreshing. The other state holders, the coroutine scope, the token manager, the API service
 * and the context are not used here. They are handed unchanged to familyRefreshClick when retry is
 * tapped. Because Compose observes those two MutableState values, any change to them recomposes
 * the card, switching branches or toggling the button.
 */
package com.valratec.app

import android.content.Context

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.valratec.app.network.AlertResponse
import com.valratec.app.network.ApiService
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.DeviceResponse
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.TokenManager

import kotlinx.coroutines.CoroutineScope

/**
 * Declared on LazyItemScope, so it is called from inside a lazy list item block. The body uses
 * none of that scope's members.
 */
@Composable
internal fun LazyItemScope.FamilyLoadingItem(
    loadFailed: MutableState<Boolean>,
    isRefreshing: MutableState<Boolean>,
    scope: CoroutineScope,
    tokenManager: TokenManager,
    apiService: ApiService,
    familyName: MutableState<String>,
    devices: MutableState<List<DeviceResponse>>,
    context: Context,
    knownAlertIds: MutableState<Set<String>>,
    alerts: MutableState<List<AlertResponse>>,
    hasLoadedOnce: MutableState<Boolean>,
    archivedAlerts: MutableState<List<AlertResponse>>,
    deviceWellbeingMap: MutableState<Map<String, DailyWellbeingResponse>>,
    statusMessage: MutableState<String>
) {
    // The border follows loadFailed: the caution colour at 60% opacity when loading failed,
    // otherwise the theme outline. The card's shape and size stay the same in both states.
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(20.dp),
        colors = CardDefaults.cardColors(
            containerColor = MaterialTheme.colorScheme.surface
        ),
        border = BorderStroke(
            1.dp,
            if (loadFailed.value) EnkrovaColors.caution.copy(alpha = 0.6f)
            else MaterialTheme.colorScheme.outline
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The branch depends on loadFailed alone. If loadFailed is true and isRefreshing is
            // also true, the error text stays on screen during the retry. Only the button reflects
            // the refresh, through its enabled flag and label.
            if (loadFailed.value) {
                Text(
                    text = "Couldn't load your family",
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    text = "Your children's phones, alerts and requests can't be shown right now. Check your internet connection and try again.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
                Spacer(Modifier.height(16.dp))
                // onClick forwards every parameter of this composable to familyRefreshClick by
                // name. enabled is false while isRefreshing is true, so repeated taps cannot start
                // another refresh from this button until that flag is cleared.
                Button(
                    onClick = {
                        familyRefreshClick(
                            scope = scope,
                            isRefreshing = isRefreshing,
                            tokenManager = tokenManager,
                            apiService = apiService,
                            familyName = familyName,
                            devices = devices,
                            context = context,
                            knownAlertIds = knownAlertIds,
                            alerts = alerts,
                            hasLoadedOnce = hasLoadedOnce,
                            loadFailed = loadFailed,
                            archivedAlerts = archivedAlerts,
                            deviceWellbeingMap = deviceWellbeingMap,
                            statusMessage = statusMessage
                        )
                    },
                    enabled = !isRefreshing.value,
                    shape = RoundedCornerShape(999.dp)
                ) {
                    // The label receives the MutableState itself rather than its value, so
                    // isRefreshing is read inside FamilyRefreshLabel.
                    FamilyRefreshLabel(isRefreshing = isRefreshing)
                }
            } else {
                // Shown whenever loadFailed is false, which covers the time before the first load
                // attempt has reported any result.
                CircularProgressIndicator(
                    modifier = Modifier.size(28.dp),
                    color = EnkrovaColors.clay
                )
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "Loading your family…",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
