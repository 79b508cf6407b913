package com.valratec.app.ui.parent.location

import android.location.Geocoder
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.network.ApiService
import com.valratec.app.network.DeviceLocationResponse
import com.valratec.app.network.LocationHistoryResponse
import com.valratec.app.network.Place
import com.valratec.app.network.PlacesPayload
import com.valratec.app.network.parseServerInstant
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.friendlyError
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One child's location for the parent: the latest fix on the map with how old and how accurate it
 * is, the family's places (long-press the map to add one), and the day timeline of the last week.
 */
@Composable
internal fun ParentLocationScreen(deviceId: String, deviceName: String, apiService: ApiService) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val zone = ZoneId.systemDefault()
    val loading = remember { mutableStateOf(false) }
    val data = remember { mutableStateOf<DeviceLocationResponse?>(null) }
    val savingPlaces = remember { mutableStateOf(false) }
    val places = remember { mutableStateOf<List<Place>>(emptyList()) }
    val loadError = remember { mutableStateOf<String?>(null) }
    val targetToken = remember { mutableStateOf(0) }
    val mapTarget = remember { mutableStateOf<MapTarget?>(null) }
    val placeMessage = remember { mutableStateOf<String?>(null) }
    val draft = remember { mutableStateOf<PlaceDraft?>(null) }
    val showHistory = remember(calculation = ShowHistoryInitializer)
    val dayIndex = remember(calculation = DayIndexInitializer)
    val days = remember { historyDays(LocalDate.now(zone)) }
    val history = remember { mutableStateOf<LocationHistoryResponse?>(null) }
    val historyError = remember { mutableStateOf<String?>(null) }
    val browseToken = remember { mutableStateOf<LocationToken?>(null) }
    val browseTarget = remember { mutableStateOf<BrowseTarget?>(null) }
    val addressNames = remember { mutableStateMapOf<String, String>() }

    LaunchedEffect(deviceId) {
        parentLocationPolling(apiService, deviceId, loading, data, savingPlaces, places, loadError, targetToken, mapTarget)
    }
    LaunchedEffect(showHistory.value, dayIndex.value) {
        if (!showHistory.value) return@LaunchedEffect
        history.value = null
        historyError.value = null
        try {
            history.value = apiService.getLocationHistory(deviceId, apiDate(days[dayIndex.value].first))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            historyError.value = friendlyError(e)
        }
    }
    // A tapped timeline row moves the same camera the live fix does, under the next token.
    LaunchedEffect(browseToken.value) {
        browseTarget.value?.let { mapTarget.value = MapTarget(it.lat, it.lng, FIX_ZOOM, ++targetToken.value) }
    }
    val timeline = remember(history.value, places.value) {
        history.value?.let { buildTimeline(it.points, it.events, places.value) }.orEmpty()
    }
    // Stays away from every place are named by their street address once the geocoder finds one.
    LaunchedEffect(timeline) {
        withContext(Dispatchers.IO) {
            for (stay in timeline.mapNotNull { (it as? TimelineEntry.StayEntry)?.stay }.filter { it.place == null }) {
                if (stayKey(stay) in addressNames) continue
                @Suppress("DEPRECATION")
                runCatching { Geocoder(context).getFromLocation(stay.lat, stay.lng, 1)?.firstOrNull()?.getAddressLine(0) }
                    .getOrNull()?.let { addressNames[stayKey(stay)] = it }
            }
        }
    }

    fun moveMap(lat: Double, lng: Double) {
        mapTarget.value = MapTarget(lat, lng, FIX_ZOOM, ++targetToken.value)
    }
    fun savePlaces(list: List<Place>) = scope.launch {
        savingPlaces.value = true
        placeMessage.value = null
        try {
            places.value = apiService.savePlaces(deviceId, PlacesPayload(list)).places
            draft.value = null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            placeMessage.value = friendlyError(e)
        } finally {
            savingPlaces.value = false
        }
    }
    fun reload() = scope.launch {
        parentLocationReload(apiService, deviceId, loading, data, savingPlaces, places, loadError, targetToken, mapTarget)
    }

    val response = data.value
    if (response == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            val error = loadError.value
            if (error == null) {
                CircularProgressIndicator(color = EnkrovaColors.clay)
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(32.dp)) {
                    Text(error, style = MaterialTheme.typography.bodyMedium)
                    TextButton(onClick = { reload() }) { Text("Retry") }
                }
            }
        }
        return
    }
    val fix = response.latest
    val now = Instant.now()
    val fixAt = parseServerInstant(fix?.recorded_at)
    // Shown until a fix newer than the request comes in.
    val locateAsked = parseServerInstant(response.locate_requested_at)?.takeIf { fixAt == null || it > fixAt }
    val rowContent = TimelineItemContent(timeline, zone, browseToken, browseTarget, addressNames)

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    if (loading.value) LinearProgressIndicator(Modifier.fillMaxWidth(), color = EnkrovaColors.clay)
                    Text(
                        fix?.let { fixHeadline(deviceName, it, now) } ?: "${possessive(deviceName)} phone",
                        style = MaterialTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                    locationStatusNotice(response, deviceName, zone)?.let {
                        Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    locateAsked?.let {
                        Text("Asked for a fresh location ${relativeTimeText(it, now)}", style = MaterialTheme.typography.bodySmall)
                    }
                    loadError.value?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = EnkrovaColors.alert) }
                    Row {
                        if (fix != null) TextButton(onClick = StatusCardCenterAction { moveMap(fix.lat, fix.lng) }) { Text("Center") }
                        TextButton(onClick = {
                            scope.launch {
                                try {
                                    apiService.requestLocateNow(deviceId)
                                } catch (e: CancellationException) {
                                    throw e
                                } catch (e: Exception) {
                                    loadError.value = friendlyError(e)
                                    return@launch
                                }
                                parentLocationReload(apiService, deviceId, loading, data, savingPlaces, places, loadError, targetToken, mapTarget)
                            }
                        }) { Text("Locate now") }
                    }
                }
            }
        }
        item {
            OsmMap(
                modifier = Modifier.fillMaxWidth().height(280.dp).clip(RoundedCornerShape(16.dp)),
                fix = fix?.let { MapFix(it.lat, it.lng, it.accuracy_m, "${possessive(deviceName)} phone") },
                places = places.value,
                pendingPin = draft.value?.place?.let { it.lat to it.lng },
                path = if (showHistory.value) history.value?.points?.toTimedPoints().orEmpty() else emptyList(),
                target = mapTarget.value,
                onLongPress = PlaceDraftOnLongPress(places, placeMessage, draft),
            )
        }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp)) {
                    Text("Places", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                    Text(
                        "Long-press the map to add a place, like home or school.",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    placeMessage.value?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = EnkrovaColors.alert) }
                    val toggle: (Int, Place) -> Unit = { i, p -> savePlaces(places.value.toMutableList().also { it[i] = p }) }
                    places.value.forEachIndexed { i, p ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Column(Modifier.weight(1f).clickable(onClick = PlaceShowAction({ moveMap(it.lat, it.lng) }, p))) {
                                Text(p.name, fontWeight = FontWeight.SemiBold)
                                Text("${p.radius_m} m", style = MaterialTheme.typography.bodySmall)
                            }
                            FilterChip(selected = p.notify_arrive, onClick = PlaceNotifyArriveToggle(toggle, i, p), label = { Text("Arrive") })
                            FilterChip(selected = p.notify_leave, onClick = PlaceNotifyLeaveToggle(toggle, i, p), label = { Text("Leave") })
                            IconButton(onClick = PlaceEditAction({ draft.value = PlaceDraft(places.value[it], it) }, i)) { PlaceEditIcon(p) }
                        }
                    }
                }
            }
        }
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Timeline", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.SemiBold)
                TextButton(onClick = { showHistory.value = !showHistory.value }) {
                    Text(if (showHistory.value) "Hide" else "Show")
                }
            }
            if (showHistory.value) {
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    days.forEachIndexed { i, (_, label) ->
                        FilterChip(selected = i == dayIndex.value, onClick = { dayIndex.value = i }, label = { Text(label) })
                    }
                }
                historyError.value?.let { Text(it, style = MaterialTheme.typography.bodySmall, color = EnkrovaColors.alert) }
                if (history.value != null && timeline.isEmpty()) {
                    Text("Nothing recorded on this day.", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        if (showHistory.value) {
            items(
                count = timeline.size,
                key = TimelineItemKey({ if (it is TimelineEntry.StayEntry) stayKey(it.stay) else it.toString() }, timeline),
                contentType = TimelineItemContentType({ it::class.simpleName }, timeline),
            ) { index -> rowContent(this, index) }
        }
    }

    draft.value?.let { d ->
        PlaceEditDialog(
            draft = d,
            saving = savingPlaces.value,
            onSave = { p -> savePlaces(places.value.toMutableList().apply { if (d.index == null) add(p) else set(d.index, p) }) },
            onDelete = { savePlaces(places.value.filterIndexed { i, _ -> i != d.index }) },
            onDismiss = { draft.value = null },
        )
    }
}
