package com.valratec.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.valratec.app.network.ApiService
import com.valratec.app.network.BlockedSite
import com.valratec.app.network.SiteLimit
import com.valratec.app.network.SiteRulesPayload
import com.valratec.app.network.WebActivityResponse
import com.valratec.app.network.WebSiteRow
import com.valratec.app.ui.components.LimitModeToggle
import com.valratec.app.utils.friendlyError
import java.text.SimpleDateFormat
import java.time.OffsetDateTime
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun shortUrl(u: String): String =
    u.substringAfter("://").removePrefix("www.")

/**
 * Any parse failure returns "", which rowMeta then drops. The time is shown in the device's
 * default locale and time zone, with the weekday added only in the 7-day view.
 */
private fun whenText(iso: String?, sevenDays: Boolean): String = try {
    val ms = OffsetDateTime.parse(iso).toInstant().toEpochMilli()
    SimpleDateFormat(if (sevenDays) "EEE h:mm a" else "h:mm a", Locale.getDefault()).format(Date(ms))
} catch (e: Exception) { "" }

/**
 * Uses whole minutes, so 59 s gives "under 1 min", 125 s gives "2 min" and 3725 s (62 min) gives
 * "1h 2m".
 */
private fun durText(seconds: Long): String {
    val m = seconds / 60
    return when {
        seconds < 60 -> "under 1 min"
        m < 60 -> "$m min"
        else -> "${m / 60}h ${m % 60}m"
    }
}

/**
 * Blank parts are skipped, so a bad timestamp yields "2 visits · 5 min" rather than a leading
 * separator.
 */
fun rowMeta(r: WebSiteRow, sevenDays: Boolean): String {
    val visits = if (r.visits == 1L) "1 visit" else "${r.visits} visits"
    return listOf(whenText(r.last_visit, sevenDays), visits, durText(r.seconds))
        .filter { it.isNotBlank() }
        .joinToString(" · ")
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParentWebActivityScreen(
    deviceId: String,
    deviceName: String,
    apiService: ApiService,
    onBack: () -> Unit,
    showBack: Boolean = true,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val sevenDaysState = remember { mutableStateOf(false) }
    var sevenDays by sevenDaysState
    var showPages by remember { mutableStateOf(false) }
    var siteFilter by remember { mutableStateOf<String?>(null) }
    val dataState = remember { mutableStateOf<WebActivityResponse?>(null) }
    var data by dataState
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    var menuFor by remember { mutableStateOf<WebSiteRow?>(null) }
    val noticeState = remember { mutableStateOf<String?>(null) }
    var notice by noticeState
    val noticeIsErrorState = remember { mutableStateOf(false) }
    var noticeIsError by noticeIsErrorState
    val savingState = remember { mutableStateOf(false) }
    var saving by savingState
    // These lists are the base that every rule edit is applied to. They hold the last rules the
    // server returned or accepted, not the edited state of the open dialog.
    val savedBlockedState = remember { mutableStateOf<List<BlockedSite>>(emptyList()) }
    var savedBlocked by savedBlockedState
    val savedLimitsState = remember { mutableStateOf<List<SiteLimit>>(emptyList()) }
    var savedLimits by savedLimitsState

    // The load still running; a newer load cancels it, so an older range can't land last.
    val loadJob = remember { mutableStateOf<Job?>(null) }

    // Define the save function inside composition (closure over state variables)
    fun load() {
        // Clearing error first lets a retry replace an old failure. On failure, data keeps its
        // previous value, but the error branch below takes precedence when rendering.
        loadJob.value?.cancel()
        loadJob.value = scope.launch {
            loading = true
            error = null
            val fresh = try {
                apiService.getWebActivity(deviceId, if (sevenDays) "7d" else "today")
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                error = "Couldn't load web activity. " + friendlyError(e)
                null
            }
            if (fresh != null) {
                data = fresh
                // Keep the edited rules while a save is still running
                if (!saving) { savedBlocked = fresh.blocked_sites; savedLimits = fresh.site_limits }
            }
            loading = false
        }
    }

    fun saveRules(
        updateBlocked: ((List<BlockedSite>) -> List<BlockedSite>)? = null,
        updateLimits: ((List<SiteLimit>) -> List<SiteLimit>)? = null,
        message: String,
    ) {
        // saving is set synchronously, before the coroutine starts, so a second tap in the same
        // frame returns here instead of sending a second update.
        if (saving) return
        saving = true
        scope.launch {
            // Edits are applied to the saved copies. A list with no updater is sent as null in the
            // payload.
            val newBlocked = updateBlocked?.invoke(savedBlocked)
            val newLimits = updateLimits?.invoke(savedLimits)
            try {
                apiService.updateSiteRules(deviceId, SiteRulesPayload(newBlocked, newLimits))
                // The local copies change only after the server accepts the update. A failed save
                // leaves the previous rules in place.
                if (newBlocked != null) savedBlocked = newBlocked
                if (newLimits != null) savedLimits = newLimits
                noticeIsError = false
                notice = message
            } catch (e: Exception) {
                noticeIsError = true
                notice = "Couldn't save. " + friendlyError(e)
            } finally {
                // This must be cleared before load() runs, otherwise load's !saving check would
                // keep the server's rules from replacing the local copies.
                saving = false
            }
            load()
        }
    }

    fun block(pattern: String, message: String) {
        // The duplicate check ignores case. A repeat is reported as a plain notice and nothing is
        // sent.
        if (savedBlocked.any { it.pattern.equals(pattern, ignoreCase = true) }) {
            noticeIsError = false; notice = "$pattern is already blocked"
            return
        }
        saveRules(
            updateBlocked = { cur: List<BlockedSite> -> cur + BlockedSite(pattern) },
            message = message,
        )
    }

    // Load data
    LaunchedEffect(sevenDays) {
        // Runs once on first composition and again each time the range changes.
        load()
    }
    // Auto-dismiss notice
    LaunchedEffect(notice) {
        // Keyed on notice, so each new message restarts the full 4-second timer. Setting an equal
        // string while it is still shown does not restart the timer.
        if (notice != null) {
            kotlinx.coroutines.delay(4000)
            notice = null
        }
    }

    Scaffold(topBar = {
        TopAppBar(
            title = {
                Text(deviceName, maxLines = 1, overflow = TextOverflow.Ellipsis)
            },
            navigationIcon = {
                if (showBack) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back to devices")
                    }
                } else {
                    Spacer(modifier = Modifier.width(12.dp))
                }
            }
        )
    }) { innerPadding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp),
            contentPadding = PaddingValues(bottom = 32.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            item {
                SingleChoiceSegmentedButtonRow {
                    // Switching range clears the site filter, since that domain may not appear in
                    // the other range.
                    SegmentedButton(
                        selected = !sevenDays,
                        onClick = { sevenDays = false; siteFilter = null },
                        shape = SegmentedButtonDefaults.itemShape(index = 0, count = 2),
                    ) { Text("Today") }
                    SegmentedButton(
                        selected = sevenDays,
                        onClick = { sevenDays = true; siteFilter = null },
                        shape = SegmentedButtonDefaults.itemShape(index = 1, count = 2),
                    ) { Text("7 days") }
                }
            }

            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Switching views also clears the filter, so it never carries over between the
                    // site and page lists.
                    Switch(
                        checked = showPages,
                        onCheckedChange = { showPages = it; siteFilter = null },
                    )
                    Spacer(Modifier.width(8.dp))
                    Text("Show every page visited")
                }
            }

            if (siteFilter != null) {
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Row(
                            modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Text("Showing ${siteFilter}", modifier = Modifier.weight(1f))
                            TextButton(onClick = { siteFilter = null }) { Text("Show all") }
                        }
                    }
                }
            }

            if (notice != null) {
                item {
                    Card(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = notice!!,
                            color = if (noticeIsError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.tertiary,
                            modifier = Modifier.padding(12.dp),
                        )
                    }
                }
            }

            // An error replaces the list even when older data exists. Every reload, including the
            // one after a save, shows the spinner instead of the list.
            if (error != null) {
                item { Text(error!!, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(vertical = 16.dp)) }
            } else if (loading || data == null) {
                item { Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator() } }
            } else {
                val d = data!!
                if (d.blocked_sites.isNotEmpty() || d.site_limits.isNotEmpty()) {
                    item {
                        WebActivityCardItem(
                            d, savingState, scope, apiService, deviceId, savedBlockedState, savedLimitsState,
                            noticeIsErrorState, noticeState, loadingState, errorState, sevenDaysState, dataState,
                        )
                    }
                }
                if (showPages) {
                    // The page filter compares domains exactly, including case.
                    val pages = if (siteFilter != null) d.pages.filter { it.domain == siteFilter } else d.pages
                    if (pages.isEmpty()) {
                        item {
                            Text(if (siteFilter != null) "No page visits for this site." else "No web activity yet.",
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
                        }
                    } else {
                        items(pages) { page ->
                            // A page row is its address: the server sends none without one.
                            if (page.url == null) return@items
                            Card(modifier = Modifier.fillMaxWidth()) {
                                Row(
                                    modifier = Modifier.padding(12.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(shortUrl(page.url), maxLines = 1, overflow = TextOverflow.Ellipsis, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
                                        if (!page.title.isNullOrBlank()) {
                                            Text(page.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall)
                                        }
                                        val visitText = if (page.visits == 1L) "1 visit" else "${page.visits} visits"
                                        Text("$visitText · ${durText(page.seconds)}", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
                                    }
                                    // Disabled while a save runs and for blank URLs, so an empty
                                    // pattern is never added.
                                    TextButton(
                                        enabled = !saving && page.url.isNotBlank(),
                                        onClick = {
                                            block(page.url, "Blocked ${page.url}")
                                        },
                                    ) { Text("Block page") }
                                    // Only the domain is passed. The dialog builds its title, meta
                                    // line and block targets from this row.
                                    TextButton(
                                        onClick = { menuFor = WebSiteRow(domain = page.domain) },
                                    ) { Text("Site limits") }
                                }
                            }
                        }
                    }
                } else {
                    if (d.sites.isEmpty()) {
                        item {
                            Text(if (sevenDays) "No web activity in the last 7 days." else "No web activity today.",
                                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
                        }
                    } else {
                        items(d.sites) { site ->
                            val isFiltered = siteFilter == site.domain
                            // With a filter set, every other site is dimmed to 45% instead of
                            // hidden.
                            Card(
                                modifier = Modifier.fillMaxWidth().alpha(if (siteFilter != null && !isFiltered) 0.45f else 1f),
                            ) {
                                Column(modifier = Modifier.padding(12.dp)) {
                                    Row(verticalAlignment = Alignment.CenterVertically) {
                                        Icon(
                                            imageVector = Icons.Default.Public,
                                            contentDescription = null,
                                            modifier = Modifier.size(20.dp),
                                        )
                                        Spacer(Modifier.width(8.dp))
                                        Text(site.domain, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f), overflow = TextOverflow.Ellipsis, maxLines = 1)
                                        // The blocked state takes the badge's place over the
                                        // category.
                                        val badgeText = if (site.blocked) "Blocked" else site.category
                                        val badgeColor = if (site.blocked) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f)
                                        Surface(
                                            color = MaterialTheme.colorScheme.surfaceVariant,
                                            shape = MaterialTheme.shapes.extraSmall,
                                        ) {
                                            Text(
                                                text = badgeText,
                                                color = badgeColor,
                                                modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
                                                style = MaterialTheme.typography.labelSmall,
                                            )
                                        }
                                    }
                                    Spacer(Modifier.height(4.dp))
                                    Text(rowMeta(site, sevenDays), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
                                    if (!site.title.isNullOrBlank()) {
                                        Text(site.title, maxLines = 2, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f))
                                    }
                                    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                        // Tapping the selected site again clears the filter.
                                        TextButton(
                                            onClick = { siteFilter = if (isFiltered) null else site.domain; showPages = !isFiltered },
                                        ) { Text(if (isFiltered) "Hide history" else "View history") }
                                        Spacer(Modifier.weight(1f))
                                        IconButton(onClick = { menuFor = site }) {
                                            Icon(Icons.Default.MoreVert, contentDescription = "Options for ${site.domain}")
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Options menu / limit dialog
    val site = menuFor
    // The dialog needs data for the current limit mode and reminder minutes, so it stays closed
    // until a load has succeeded.
    if (site != null && data != null) {
        // A page row's URL takes precedence. Site rows fall back to their domain, which also
        // serves as the title and link target.
        val fullUrl = site.url ?: site.domain
        AlertDialog(
            onDismissRequest = { menuFor = null },
            confirmButton = {},
            dismissButton = { TextButton(onClick = { menuFor = null }) { Text("Close") } },
            title = { Text(shortUrl(fullUrl), maxLines = 4, overflow = TextOverflow.Ellipsis, style = MaterialTheme.typography.titleSmall) },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    Text(rowMeta(site, sevenDays), style = MaterialTheme.typography.bodySmall)
                    Spacer(Modifier.height(6.dp))

                    // "Block this page" is offered only when the row carries a URL.
                    if (site.url != null) {
                        TextButton(
                            enabled = !saving,
                            onClick = {
                                block(fullUrl, "Blocked $fullUrl")
                                menuFor = null
                            },
                        ) { Text("Block this page") }
                    }

                    TextButton(
                        enabled = !saving,
                        onClick = {
                            block(site.domain, "Blocked ${site.domain}")
                            menuFor = null
                        },
                    ) { Text("Block ${site.domain}") }

                    Text("Daily limit for ${site.domain}", style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(top = 6.dp))
                    // Keyed on the domain, so opening the dialog for a different site starts again
                    // from that site's stored mode, or "block" when it has no limit.
                    var newLimitMode by remember(site.domain) {
                        mutableStateOf(data?.site_limits?.find { it.domain == site.domain }?.mode ?: "block")
                    }
                    // Falls back to 5 reminder minutes when the response has none.
                    LimitModeToggle(newLimitMode, data?.reminder_minutes ?: 5, { newLimitMode = it })

                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        listOf(15, 30, 60).forEach { mins ->
                            OutlinedButton(
                                enabled = !saving,
                                contentPadding = PaddingValues(horizontal = 10.dp),
                                onClick = {
                                    saveRules(
                                        updateLimits = { currentLimits ->
                                            currentLimits.filter {
                                                // Any existing limit for this domain is removed,
                                                // ignoring case, before the new one is appended.
                                                // This keeps at most one limit per domain.
                                                !it.domain.equals(site.domain, ignoreCase = true)
                                            } + SiteLimit(site.domain, mins, newLimitMode)
                                        },
                                        message = "Limit set: ${site.domain} $mins min a day",
                                    )
                                    menuFor = null
                                },
                            ) { Text("$mins min") }
                        }
                    }

                    TextButton(
                        onClick = {
                            val u = if (fullUrl.contains("://")) fullUrl else "https://$fullUrl"
                            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            menuFor = null
                        },
                    ) { Text("Open site") }
                }
            },
        )
    }
}
