/*
 * Lays out a centred column where each role button only navigates to a route and changes no state.
 * Below the buttons, the screen shows the server address currently stored in the token manager.
 * Change server copies that address into the input and opens ServerAddressDialog. The screen and
 * the dialog share the same three states, so a saved address shows up here on the next
 * composition.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * The first screen on a phone with no session: it becomes the parent's phone (sign in or create
 * an account) or the child's (disclosure, then pairing). Both need the server, so its address can
 * be changed here first.
 */
@Composable
fun RoleSelectionScreen(activity: MainActivity, nav: NavHostController) {
    // Remembered, so the token manager is read only on first composition; after that this value
    // changes only through the dialog, which is handed this state.
    val currentServer = remember { mutableStateOf(activity.tokenManager.getServerUrl()) }
    val showServerDialog = remember { mutableStateOf(false) }
    // Starts empty and is refilled from currentServer each time the dialog opens, so an edit that
    // was cancelled earlier doesn't carry over.
    val inputServer = remember { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Oak Fledge", style = MaterialTheme.typography.headlineLarge)
        Spacer(Modifier.height(8.dp))
        Text(
            "Who will use this phone?",
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        Spacer(Modifier.height(32.dp))
        Button(
            onClick = { nav.navigate("parent_login") },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
        ) { Text("I'm a parent") }
        TextButton(onClick = { nav.navigate("parent_register") }) { Text("New here? Create a parent account") }
        Spacer(Modifier.height(16.dp))
        OutlinedButton(
            onClick = { nav.navigate("child_disclosure") },
            modifier = Modifier.fillMaxWidth(),
        ) { Text("This is my child's phone") }
        Spacer(Modifier.height(32.dp))
        Text(
            "Server: ${currentServer.value}",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The input is filled before the flag is raised, so the field already holds the current
        // address when the dialog first composes.
        TextButton(onClick = {
            inputServer.value = currentServer.value
            showServerDialog.value = true
        }) { Text("Change server") }
    }
    // Composed after the column and only while the flag is true; closing is left to the dialog,
    // which clears the shared flag.
    if (showServerDialog.value) {
        ServerAddressDialog(activity.tokenManager, currentServer, showServerDialog, inputServer)
    }
}
