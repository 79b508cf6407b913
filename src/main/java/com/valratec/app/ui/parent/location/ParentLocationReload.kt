/*
 * Thin wrapper that hands every state holder to parentLocationLoad unchanged and leaves its
 * trailing options at their defaults, unlike the polling loop, which sets them.
 */
package com.valratec.app.ui.parent.location

import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.DeviceLocationResponse
import com.valratec.app.network.Place

// Reload with the default load options.
internal suspend fun parentLocationReload(apiService: ApiService, deviceId: String, loading: MutableState<Boolean>, data: MutableState<DeviceLocationResponse?>, savingPlaces: MutableState<Boolean>, places: MutableState<List<Place>>, loadError: MutableState<String?>, targetToken: MutableState<Int>, mapTarget: MutableState<MapTarget?>) {
    // Runs a single load and returns when it does.
    parentLocationLoad(apiService, deviceId, loading, data, savingPlaces, places, loadError, targetToken, mapTarget)
}
