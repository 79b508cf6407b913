package com.valratec.app.ui

import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.BlockedSite
import com.valratec.app.network.SiteLimit
import com.valratec.app.network.SiteRulesPayload
import com.valratec.app.network.WebActivityResponse
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Saves the site limits changed by [updateLimits] as the whole list, tells the parent how it went,
 * then reloads the report. The state is the web activity screen's, handed over by its pieces.
 */
internal fun saveRules(
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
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
    updateLimits: (List<SiteLimit>) -> List<SiteLimit>,
    message: String,
) {
    // Set before the coroutine starts, so a second tap in the same frame sends nothing.
    if (saving.value) return
    saving.value = true
    scope.launch {
        val newLimits = updateLimits(savedLimits.value)
        try {
            apiService.updateSiteRules(deviceId, SiteRulesPayload(site_limits = newLimits))
            savedLimits.value = newLimits
            noticeIsError.value = false
            notice.value = message
        } catch (e: Exception) {
            noticeIsError.value = true
            notice.value = "Couldn't save. " + friendlyError(e)
        } finally {
            saving.value = false
        }
        loading.value = true
        error.value = null
        try {
            val fresh = apiService.getWebActivity(deviceId, if (sevenDays.value) "7d" else "today")
            data.value = fresh
            savedBlocked.value = fresh.blocked_sites
            savedLimits.value = fresh.site_limits
        } catch (e: Exception) {
            error.value = "Couldn't load web activity. " + friendlyError(e)
        }
        loading.value = false
    }
}
