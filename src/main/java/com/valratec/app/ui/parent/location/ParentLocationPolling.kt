/*
 * Runs one load, then reloads every 60 seconds in an endless loop, so it ends only when its
 * coroutine is cancelled; all results flow back through the passed MutableState holders.
 */
package com.valratec.app.ui.parent.location

import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.DeviceLocationResponse
import com.valratec.app.network.Place
import kotlinx.coroutines.delay

internal suspend fun parentLocationPolling(apiService: ApiService, deviceId: String, loading: MutableState<Boolean>, data: MutableState<DeviceLocationResponse?>, savingPlaces: MutableState<Boolean>, places: MutableState<List<Place>>, loadError: MutableState<String?>, targetToken: MutableState<Int>, mapTarget: MutableState<MapTarget?>) {
    // Read before the first load, since that load may set data; it is passed as the final
    // argument.
    val hasData = data.value != null
    parentLocationLoad(apiService, deviceId, loading, data, savingPlaces, places, loadError, targetToken, mapTarget, hasData)
    // Auto-refresh every 60s; silent after the first load.
    while (true) {
        // The loop suspends here, so cancellation takes effect between loads.
        delay(60_000)
        parentLocationLoad(apiService, deviceId, loading, data, savingPlaces, places, loadError, targetToken, mapTarget, silent = true)
    }
}
