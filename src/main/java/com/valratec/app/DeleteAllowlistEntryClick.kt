/*
 * Removes one allowlist entry on the server when invoked as a click handler, then drops it from
 * the shared list state so the screen reflects the change.
 */
package com.valratec.app

import android.content.Context
import android.util.Log
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.valratec.app.network.AllowlistEntry
import com.valratec.app.network.ApiService
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class DeleteAllowlistEntryClick(
    private val scope: CoroutineScope,
    private val apiService: ApiService,
    private val item: AllowlistEntry,
    private val context: Context,
    private val allowlistState: MutableState<List<AllowlistEntry>>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                apiService.deleteAllowlistEntry(item.id)
                // Runs only after the delete call returns without throwing, so a failed request
                // leaves the shown list unchanged; every entry with this id is filtered out.
                allowlistState.value =
                    allowlistState.value.filter { it.id != item.id }
            } catch (e: Exception) {
                Log.w("ParentSettings", "Failed to delete allowlist item: ${e.message}")
                // The toast adds the text from friendlyError to a fixed prefix.
                Toast.makeText(context, "Couldn't remove the exception. ${friendlyError(e)}", Toast.LENGTH_LONG).show()
            }
        }
    }
}
