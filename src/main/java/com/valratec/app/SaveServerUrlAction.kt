/*
 * Commits the server address typed in the dialog through TokenManager, refreshes the displayed
 * current server, then closes the dialog.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

import com.valratec.app.utils.TokenManager

internal class SaveServerUrlAction(
    private val tokenManager: TokenManager,
    private val inputServer: MutableState<String>,
    private val currentServer: MutableState<String>,
    private val showServerDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        if (!inputServer.value.isBlank()) {
            tokenManager.saveServerUrl(inputServer.value)
            // Shows the stored value read back from the manager, not the raw input.
            currentServer.value = tokenManager.getServerUrl()
        }
        showServerDialog.value = false
    }
}
