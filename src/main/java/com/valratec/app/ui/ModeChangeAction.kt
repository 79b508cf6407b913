/*
 * Turns the goal-only flag into a mode string and, unless a save is running or nothing would
 * change, hands saveRules a limits-rewriting function and a notice text. Every piece of screen
 * state it holds is passed through to saveRules unchanged.
 */
package com.valratec.app.ui

import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.BlockedSite
import com.valratec.app.network.SiteLimit
import com.valratec.app.network.WebActivityResponse
import kotlinx.coroutines.CoroutineScope

// Switches a site limit between reminder-only ("goal") and blocking ("block").
internal class ModeChangeAction(
    private val limit: SiteLimit,
    private val saving: MutableState<Boolean>,
    private val scope: CoroutineScope,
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
) : (Boolean) -> Unit {
    override fun invoke(goalOnly: Boolean) {
        // true maps to "goal", false to "block".
        val next = if (goalOnly) "goal" else "block"
        // Taps are ignored while saving is true, so a second change cannot start while one is
        // pending.
        if (saving.value) return
        // A null mode counts as "block": with mode null and goalOnly false, next is "block" and
        // nothing is sent.
        if (next == (limit.mode ?: "block")) return
        // The update keeps list order and all other entries; only entries whose domain equals this
        // limit's domain get the new mode.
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
            updateLimits = fun(limits: List<SiteLimit>) =
                limits.map { existing ->
                    if (existing.domain == limit.domain) existing.copy(mode = next) else existing
                },
            message = "${limit.domain}${if (goalOnly) " now only reminds" else " now blocks when time's up"}",
        )
    }
}
