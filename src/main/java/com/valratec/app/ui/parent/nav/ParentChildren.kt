/*
 * Keeps Compose-observable state for the parent's device list and the chosen child, so UI reading
 * these properties recomposes when they change. refresh fetches the list from ApiService and
 * records a loading flag and an error message. select stores an id, and selected resolves it
 * against the loaded list.
 */
package com.valratec.app.ui.parent.nav

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.valratec.app.network.ApiService
import com.valratec.app.network.DeviceResponse
import com.valratec.app.utils.friendlyError
import java.util.concurrent.CancellationException

/**
 * Holds the parent's device list and the selected child within the bottom tabs. The selection
 * persists to its own SharedPreferences file; [clear] wipes both.
 */
internal class ParentChildren(
    private val apiService: ApiService,
    context: Context,
) {
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences("parent_tabs", Context.MODE_PRIVATE)

    var children: List<DeviceResponse>? by mutableStateOf(null)
        private set
    var loading: Boolean by mutableStateOf(false)
        private set
    var error: String? by mutableStateOf(null)
        private set
    /**
     * Read from prefs once at construction, so a choice survives process restarts until clear
     * runs.
     */
    var selectedId: String? by mutableStateOf(prefs.getString(KEY_SELECTED, null))
        private set

    fun select(id: String) {
        selectedId = id
        prefs.edit().putString(KEY_SELECTED, id).apply()
    }

    /**
     * Falls back to the first device when selectedId is null or no longer matches a loaded device;
     * returns null while children is null or empty.
     */
    fun selected(): DeviceResponse? =
        children?.firstOrNull { it.id == selectedId } ?: children?.firstOrNull()

    suspend fun refresh() {
        loading = true
        try {
            // On failure children keeps its previous list and only error changes, so stale data
            // stays visible.
            children = apiService.getParentDevices()
            error = null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            error = friendlyError(e)
        } finally {
            loading = false
        }
    }

    fun clear() {
        children = null
        selectedId = null
        prefs.edit().clear().apply()
    }

    private companion object {
        const val KEY_SELECTED = "selected_child_id"
    }
}
