/*
 * Shows an AlertDialog that edits inputServer. Save hands the token manager and all three states
 * to SaveServerUrlAction. Cancel and tapping outside share one HideServerDialogAction. Each
 * callback is remembered against the objects it captures, so recomposition reuses the same
 * instance until one of them changes.
 */
package com.valratec.app

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.valratec.app.utils.TokenManager

/** Lets the user point the app at another server; the address applies from the next call. */
@Composable
fun ServerAddressDialog(
    tokenManager: TokenManager,
    currentServer: MutableState<String>,
    showServerDialog: MutableState<Boolean>,
    inputServer: MutableState<String>,
) {
    // One instance serves both dismiss paths, so Cancel and tapping outside close the dialog the
    // same way.
    val onDismiss = remember(showServerDialog) { HideServerDialogAction(showServerDialog) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Server address") },
        text = {
            OutlinedTextField(
                value = inputServer.value,
                onValueChange = remember(inputServer) { InputServerChanged(inputServer) },
                label = { Text("Server URL") },
                singleLine = true,
            )
        },
        confirmButton = {
            TextButton(onClick = remember(tokenManager, inputServer, currentServer, showServerDialog) {
                SaveServerUrlAction(tokenManager, inputServer, currentServer, showServerDialog)
            }) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
