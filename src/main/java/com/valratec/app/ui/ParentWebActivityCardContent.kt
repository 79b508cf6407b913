/*
 * Shows a parent the blocked sites and daily site limits from a device's web activity report, with
 * controls to unblock a site, remove a limit or switch a limit between reminder and block mode.
 * Every action runs the same sequence in a coroutine: it sets saving, sends an edited rule list
 * through updateSiteRules, reads the rules back from a "today" report into savedBlocked and
 * savedLimits, posts a notice, then reloads the report for the chosen range into data. Edits start
 * from savedBlocked and savedLimits, not from the displayed response. The shared saving flag
 * disables every button and pill while any action is running.
 */
package com.valratec.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.valratec.app.network.ApiService
import com.valratec.app.network.BlockedSite
import com.valratec.app.network.LIMIT_BLOCK
import com.valratec.app.network.LIMIT_GOAL
import com.valratec.app.network.SiteLimit
import com.valratec.app.network.SiteRulesPayload
import com.valratec.app.network.WebActivityResponse
import com.valratec.app.network.isGoalMode
import com.valratec.app.ui.components.TwoOptionPill

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The caller owns every MutableState passed in, and this composable only writes to them. response
 * decides which rows appear, while savedBlocked and savedLimits are the base that each edit is
 * built from.
 */
@Composable
internal fun ColumnScope.ParentWebActivityCardContent(
    response: WebActivityResponse,
    saving: MutableState<Boolean>,
    scope: CoroutineScope,
    service: ApiService,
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
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // The whole blocked section, header included, is skipped when the list is empty. Otherwise
        // the header carries the count, for example "Blocked (3)".
        if (response.blocked_sites.isNotEmpty()) {
            Text("Blocked (${response.blocked_sites.size})", fontWeight = FontWeight.Bold)
            for (b in response.blocked_sites) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // weight(1f) lets the pattern take the space left beside the button, so long
                    // patterns are cut to two lines instead of pushing the button out.
                    Text(b.pattern, modifier = Modifier.weight(1f), maxLines = 2, overflow = TextOverflow.Ellipsis)
                    TextButton(
                        enabled = !saving.value,
                        onClick = {
                            scope.launch {
                                // Setting saving before the first network call disables all
                                // buttons, since each one checks !saving.value. A second tap
                                // therefore cannot start an overlapping update.
                                saving.value = true
                                runCatching {
                                    // Every saved entry whose pattern equals the tapped one is
                                    // dropped, duplicates included. Only blocked_sites is given in
                                    // this payload.
                                    service.updateSiteRules(deviceId, SiteRulesPayload(blocked_sites = savedBlocked.value.filter { it.pattern != b.pattern }))
                                    // The report is where the server's rules are read back from.
                                    val rules = service.getWebActivity(deviceId, "today")
                                    // The fresh list, not response.blocked_sites, is passed to
                                    // savedBlocked, so the next rule edit already leaves out
                                    // the unblocked site.
                                    savedBlocked.value = rules.blocked_sites
                                    // Both saved lists come from the same read-back, so the limits
                                    // stay in step with the server's reply as well.
                                    savedLimits.value = rules.site_limits
                                    noticeIsError.value = false
                                    notice.value = "Unblocked ${b.pattern}."
                                    // A failure in the reload below lands in error, not notice. It
                                    // is caught by the inner runCatching, so the success notice
                                    // above stays shown.
                                    loading.value = true
                                    error.value = null
                                    runCatching {
                                        // The range follows sevenDays: "7d" when it is true,
                                        // otherwise "today". In the "today" case this repeats the
                                        // read-back request.
                                        data.value = service.getWebActivity(
                                            deviceId,
                                            if (sevenDays.value) "7d" else "today",
                                        )
                                    }.onFailure { error.value = it.message ?: "Couldn't load web activity." }
                                    // The inner runCatching never rethrows, so loading is cleared
                                    // whether or not the reload worked.
                                    loading.value = false
                                }.onFailure {
                                    // This branch runs if the update or the read-back fails. The
                                    // saved lists keep their earlier values because they are only
                                    // assigned after both calls succeed.
                                    noticeIsError.value = true
                                    notice.value = it.message ?: "Failed to unblock site."
                                }
                                // This line is reached after either branch of the outer
                                // runCatching, so the buttons re-enable after success or failure.
                                saving.value = false
                            }
                        },
                    ) { Text("Unblock") }
                }
            }
        }
        // Each limit gets its own block: a label, a mode hint, a Remove button and a
        // Reminder/Block pill.
        if (response.site_limits.isNotEmpty()) {
            Text("Daily site limits", fontWeight = FontWeight.Bold)
            for (l in response.site_limits) {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Column(modifier = Modifier.weight(1f)) {
                            // For example, a 30-minute limit shows as "example.com · 30 min a
                            // day".
                            Text("${l.domain} · ${l.limit_minutes} min a day")
                            // The hint comes from isGoalMode on the limit's mode, the same test
                            // that preselects the pill below.
                            Text(
                                if (isGoalMode(l.mode)) {
                                    "Reminder only"
                                } else {
                                    "Blocks when time's up"
                                },
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                        TextButton(
                            enabled = !saving.value,
                            onClick = {
                                scope.launch {
                                    saving.value = true
                                    runCatching {
                                        // The site_limits sent are whatever RemoveLimitUpdate(l)
                                        // returns when applied to savedLimits.value. Only
                                        // site_limits is given in this payload.
                                        service.updateSiteRules(deviceId, SiteRulesPayload(site_limits = RemoveLimitUpdate(l)(savedLimits.value)))
                                        val rules = service.getWebActivity(deviceId, "today")
                                        // The lists are assigned in the opposite order to the
                                        // unblock path, with the same result: both are replaced
                                        // from one read-back.
                                        savedLimits.value = rules.site_limits
                                        savedBlocked.value = rules.blocked_sites
                                        noticeIsError.value = false
                                        notice.value = "Removed limit for ${l.domain}."
                                        loading.value = true
                                        error.value = null
                                        runCatching {
                                            data.value = service.getWebActivity(
                                                deviceId,
                                                if (sevenDays.value) "7d" else "today",
                                            )
                                        }.onFailure { error.value = it.message ?: "Couldn't load web activity." }
                                        loading.value = false
                                    }.onFailure {
                                        noticeIsError.value = true
                                        notice.value = it.message ?: "Failed to remove limit."
                                    }
                                    saving.value = false
                                }
                            },
                        ) { Text("Remove") }
                    }
                    // Reminder is preselected when isGoalMode(l.mode) is true. Choosing Reminder
                    // maps to LIMIT_GOAL and choosing Block maps to LIMIT_BLOCK.
                    TwoOptionPill(
                        first = "Reminder",
                        second = "Block",
                        firstSelected = isGoalMode(l.mode),
                        onSelect = { reminderSelected ->
                            val nextMode =
                                if (reminderSelected) LIMIT_GOAL else LIMIT_BLOCK
                            if (l.mode != nextMode) {
                                // Nothing is launched when l.mode already equals the chosen mode,
                                // so tapping the selected option sends no request.
                                scope.launch {
                                    saving.value = true
                                    runCatching {
                                        // The notice is chosen from the displayed limit's old
                                        // mode. A goal-mode limit reports that it now blocks; any
                                        // other mode reports a change to reminder only.
                                        val wasGoalMode = isGoalMode(l.mode)
                                        // Every saved entry with the same domain gets nextMode,
                                        // with its other fields kept by copy. If no entry matches,
                                        // the list is sent unchanged.
                                        val changed = savedLimits.value.map { if (it.domain == l.domain) it.copy(mode = nextMode) else it }
                                        service.updateSiteRules(deviceId, SiteRulesPayload(site_limits = changed))
                                        val rules = service.getWebActivity(deviceId, "today")
                                        savedLimits.value = rules.site_limits
                                        savedBlocked.value = rules.blocked_sites
                                        noticeIsError.value = false
                                        notice.value = if (wasGoalMode) {
                                            "${l.domain} now blocks when time's up."
                                        } else {
                                            "${l.domain} changed to reminder only."
                                        }
                                        // The reload here works the same way as in the unblock
                                        // handler, with its failure kept in error.
                                        loading.value = true
                                        error.value = null
                                        runCatching {
                                            data.value = service.getWebActivity(
                                                deviceId,
                                                if (sevenDays.value) "7d" else "today",
                                            )
                                        }.onFailure { error.value = it.message ?: "Couldn't load web activity." }
                                        loading.value = false
                                    }.onFailure {
                                        // An update or read-back failure leaves both saved lists
                                        // as they were and shows the message as an error notice.
                                        noticeIsError.value = true
                                        notice.value = it.message ?: "Failed to update limit mode."
                                    }
                                    // This line runs after either branch, so the pill and buttons
                                    // become usable again.
                                    saving.value = false
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            }
        }
    }
}
