package com.valratec.app.ui.parent.location

import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.DeviceLocationResponse
import com.valratec.app.network.Place
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CancellationException

/**
 * Loads the child's latest fix and places. A load the parent asked for shows the spinner, reports
 * a failure and moves the map to the newest fix; a [silent] one changes only what it got.
 */
internal suspend fun parentLocationLoad(
    apiService: ApiService,
    deviceId: String,
    loading: MutableState<Boolean>,
    data: MutableState<DeviceLocationResponse?>,
    savingPlaces: MutableState<Boolean>,
    places: MutableState<List<Place>>,
    loadError: MutableState<String?>,
    targetToken: MutableState<Int>,
    mapTarget: MutableState<MapTarget?>,
    silent: Boolean = false,
) {
    if (!silent) loading.value = true
    try {
        val response = apiService.getDeviceLocation(deviceId)
        data.value = response
        // A save in flight answers with the places as saved; this older list must not undo it.
        if (!savingPlaces.value) places.value = response.places
        loadError.value = null
        if (!silent) response.latest?.let { mapTarget.value = MapTarget(it.lat, it.lng, FIX_ZOOM, ++targetToken.value) }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        if (!silent) loadError.value = friendlyError(e)
    } finally {
        if (!silent) loading.value = false
    }
}
