/*
 * Wraps the parent web activity content in a rounded, outlined Material 3 card shown as one lazy
 * list item. It makes no decisions of its own: the response and every piece of shared state go
 * straight into ParentWebActivityCardContent in the same order.
 */
package com.valratec.app.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import com.valratec.app.network.ApiService
import com.valratec.app.network.BlockedSite
import com.valratec.app.network.SiteLimit
import com.valratec.app.network.WebActivityResponse
import kotlinx.coroutines.CoroutineScope

// Outlined card holding the web activity controls.
@Composable
internal fun LazyItemScope.WebActivityCardItem(
    response: WebActivityResponse,
    saving: MutableState<Boolean>,
    scope: CoroutineScope,
    apiService: ApiService,
    deviceId: String,
    savedBlocked: MutableState<List<BlockedSite>>,
    savedLimits: MutableState<List<SiteLimit>>,
    noticeIsError: MutableState<Boolean>,
    notice: MutableState<String?>,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    sevenDays: MutableState<Boolean>,
    data: MutableState<WebActivityResponse?>,
) {
    // 16 dp corners and a 1 dp border in the theme outline colour at 40% alpha keep the edge
    // faint.
    Card(
        shape = RoundedCornerShape(16.dp),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.4f)),
    ) {
        // Arguments are positional, so their order must match ParentWebActivityCardContent's
        // parameters.
        ParentWebActivityCardContent(
            response, saving, scope, apiService, deviceId, savedBlocked,
            savedLimits, noticeIsError, notice, loading, error, sevenDays, data,
        )
    }
}
