/*
 * Builds a removal request for one site limit. Invoking it passes the shared screen state to
 * saveRules, together with a RemoveLimitUpdate for that limit and a notice naming its domain.
 */
package com.valratec.app.ui

import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.BlockedSite
import com.valratec.app.network.SiteLimit
import com.valratec.app.network.WebActivityResponse
import kotlinx.coroutines.CoroutineScope

// Removes the time limit set for a site.
internal class RemoveLimitAction(
    private val limit: SiteLimit,
    private val scope: CoroutineScope,
    private val saving: MutableState<Boolean>,
    private val apiService: ApiService,
    private val deviceId: String,
    private val savedBlocked: MutableState<List<BlockedSite>>,
    private val savedLimits: MutableState<List<SiteLimit>>,
    private val noticeIsError: MutableState<Boolean>,
    private val notice: MutableState<String?>,
    private val loading: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val sevenDays: MutableState<Boolean>,
    private val data: MutableState<WebActivityResponse?>,
) : () -> Unit {
    /**
     * There is no check of saving here, unlike the mode change, so each call goes straight to
     * saveRules.
     */
    override fun invoke() {
        // The list change itself lives in RemoveLimitUpdate(limit); the message text is built when
        // invoked.
        saveRules(
            scope,
            saving,
            apiService,
            deviceId,
            savedBlocked,
            savedLimits,
            noticeIsError,
            notice,
            loading,
            error,
            sevenDays,
            data,
            updateLimits = RemoveLimitUpdate(limit),
            message = "Removed the limit for ${limit.domain}",
        )
    }
}
