/*
 * Builds the parent's Settings tab as one scrolling column: three cards (phones, safety
 * exceptions, family and this phone) and a sign-out button, with each dialog driven by state held
 * in this composable. A dialog is shown while its state is set: a non-null phone for rename or
 * removal, or a true flag for the exception, family-name and server dialogs. Phones and exceptions
 * are loaded from the API once, on first composition; later changes either patch the local list or
 * reload it. Unlocking is a side effect keyed on the chosen phone, and that state is cleared once
 * the result is known. Failures surface in the shared status line, in a field error or in a toast.
 */
package com.valratec.app

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavHostController
import com.valratec.app.network.AlertResponse
import com.valratec.app.network.AllowlistEntry
import com.valratec.app.network.CreateAllowlistPayload
import com.valratec.app.network.DeviceResponse
import com.valratec.app.network.RenameDevicePayload
import com.valratec.app.ui.parent.nav.ParentTab
import com.valratec.app.utils.BiometricHelper
import com.valratec.app.utils.friendlyError
import kotlinx.coroutines.launch

/**
 * The parent's Settings tab: the children's phones (rename, remove, unlock protection, parent
 * code), the safety exceptions, the family name, this phone's lock, notifications and server,
 * and sign-out.
 */
@Composable
fun ParentSettingsScreen(activity: MainActivity, goToTab: (ParentTab) -> Unit, onSignOut: () -> Unit, nav: NavHostController) {
    // Both come from the activity, so every call on this tab goes through the same service and
    // token manager the sign-in screens use.
    val apiService = activity.apiService
    val tokenManager = activity.tokenManager
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts empty until the first load finishes, and the empty list is what shows the "No phones
    // yet" button, so a failed load shows that button too.
    val devices = remember { mutableStateOf<List<DeviceResponse>>(emptyList()) }
    // Settings shows no alerts; DeleteDeviceAction still filters this list.
    val alerts = remember { mutableStateOf<List<AlertResponse>>(emptyList()) }
    // Replaced as a whole after an exception is added; when empty, the card shows
    // NoSafetyExceptionsText above the add button.
    val allowlist = remember { mutableStateOf<List<AllowlistEntry>>(emptyList()) }
    // Null hides the line at the top of the column; load failures and unlock results write here,
    // and DeleteDeviceAction is handed it as well.
    val statusMessage = remember { mutableStateOf<String?>(null) }
    // Non-null shows the rename dialog for that phone; each DeviceSettingsRow is handed this state
    // with the rename text and error, so one dialog serves every row.
    val deviceToRename = remember { mutableStateOf<DeviceResponse?>(null) }
    val renameInput = remember { mutableStateOf("") }
    val renameError = remember { mutableStateOf<String?>(null) }
    // Non-null shows the removal confirmation for that phone.
    val deviceToDelete = remember { mutableStateOf<DeviceResponse?>(null) }
    // Setting a phone here starts the unlock effect below, which clears it again when done.
    val deviceToUnlock = remember { mutableStateOf<DeviceResponse?>(null) }
    // The flag shows the add-exception dialog; the two texts below are its fields and are handed
    // to OpenAddExceptionDialogClick along with the flag.
    val showAddExceptionDialog = remember { mutableStateOf(false) }
    val newExceptionPattern = remember { mutableStateOf("") }
    val newExceptionReason = remember { mutableStateOf("") }
    // Read once from the token manager when first composed; after that the switch's handler is
    // handed this state.
    val isBiometricLockEnabled = remember { mutableStateOf(tokenManager.isBiometricLockEnabled()) }
    // Governs whether the lock switch can be turned on; read at first composition and refreshed on
    // each resume by the effect below.
    val canLockApp = remember { mutableStateOf(BiometricHelper.isBiometricAvailable(context)) }
    // A screen lock set up in the phone's settings counts once the parent is back.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) { canLockApp.value = BiometricHelper.isBiometricAvailable(context) }
    // A blank stored name is shown as "The Canopy", e.g. a stored "" displays "Family name: The
    // Canopy"; that fallback is not written back to the token manager.
    val familyName = remember { mutableStateOf(tokenManager.getFamilyName().ifBlank { "The Canopy" }) }
    // Seeded from the shown family name when Rename is tapped, so the dialog opens on the current
    // name rather than on the last typed text.
    val newFamilyNameInput = remember { mutableStateOf("") }
    val showRenameFamilyDialog = remember { mutableStateOf(false) }
    // Read once when first composed and handed to ServerAddressDialog with the dialog flag and its
    // input.
    val currentServer = remember { mutableStateOf(tokenManager.getServerUrl()) }
    val showServerDialog = remember { mutableStateOf(false) }
    // Seeded from the current server each time Change server is tapped.
    val inputServer = remember { mutableStateOf("") }
    // Keyed on nav, so the lambda is rebuilt only for a new controller. Both values are
    // Uri.encode'd so each stays a single route segment, e.g. the name "Sam phone/2" becomes
    // "Sam%20phone%2F2".
    val onOpenParentCode = remember(nav) {
        { id: String, name: String -> nav.navigate("parent_code/${Uri.encode(id)}/${Uri.encode(name)}") }
    }

    // Keyed on Unit, so this runs once each time the screen enters composition. Both loads share
    // one try: if getDevices throws, the allowlist is not requested, while a failure in
    // getAllowlist still leaves the loaded phones in place.
    LaunchedEffect(Unit) {
        try {
            devices.value = apiService.getDevices()
            allowlist.value = apiService.getAllowlist()
        } catch (e: Exception) {
            statusMessage.value = friendlyError(e)
        }
    }
    // The row only picks the phone; the unlock is sent from here, and the child's phone takes it
    // with its next heartbeat.
    LaunchedEffect(deviceToUnlock.value) {
        // Clearing the state at the end restarts this effect with null, and this early return
        // makes that run do nothing.
        val dev = deviceToUnlock.value ?: return@LaunchedEffect
        // Success and failure both end as one status line; the success text shows the returned
        // unlocked_until through formatTimestampWithTime.
        statusMessage.value = try {
            val until = apiService.guardUnlock(dev.id).unlocked_until
            "Protection on ${dev.name} is unlocked until ${formatTimestampWithTime(until)}."
        } catch (e: Exception) {
            "Could not unlock ${dev.name}. ${friendlyError(e)}"
        }
        // Resetting the key lets the same phone be chosen again later, since setting an unchanged
        // key would not restart the effect.
        deviceToUnlock.value = null
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 20.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        statusMessage.value?.let {
            Text(it, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            // The section header sits directly in the card; the rows follow it with no inner
            // column padding.
            Text("CHILDREN'S PHONES", Modifier.padding(start = 14.dp, top = 14.dp), style = MaterialTheme.typography.labelSmall)
            devices.value.forEach { device ->
                DeviceSettingsRow(device, deviceToRename, renameInput, renameError, deviceToDelete, deviceToUnlock, onOpenParentCode)
            }
            // With no phones, the only action offered is a jump to the Home tab through goToTab.
            if (devices.value.isEmpty()) {
                TextButton(onClick = { goToTab(ParentTab.HOME) }, modifier = Modifier.padding(horizontal = 6.dp)) {
                    Text("No phones yet. Pair one from Home")
                }
            }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            Text("SAFETY EXCEPTIONS", Modifier.padding(start = 14.dp, top = 14.dp), style = MaterialTheme.typography.labelSmall)
            HollowAppsRow()
            if (allowlist.value.isEmpty()) NoSafetyExceptionsText()
            // Each row is handed the coroutine scope, the service, the context and the allowlist
            // state itself, not a copy of the list.
            allowlist.value.forEach { entry -> AllowlistEntryRow(entry, scope, apiService, context, allowlist) }
            // Remembered with no keys, so one click handler is kept for the screen's life; it is
            // handed the pattern, reason and flag states.
            TextButton(
                onClick = remember { OpenAddExceptionDialogClick(newExceptionPattern, newExceptionReason, showAddExceptionDialog) },
                modifier = Modifier.padding(horizontal = 6.dp),
            ) { Text("Add exception") }
        }

        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
        ) {
            Column(Modifier.padding(14.dp)) {
                Text("FAMILY AND THIS PHONE", style = MaterialTheme.typography.labelSmall)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Family name: ${familyName.value}", Modifier.weight(1f))
                    // Copies the current name into the input before opening, so Cancel leaves the
                    // shown name untouched.
                    TextButton(onClick = {
                        newFamilyNameInput.value = familyName.value
                        showRenameFamilyDialog.value = true
                    }) { Text("Rename") }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text("Lock the app with fingerprint or PIN")
                        if (!canLockApp.value) Text("Set up a fingerprint or screen lock on this phone first.", style = MaterialTheme.typography.bodySmall)
                    }
                    // The remembered handler is built once with the token manager and this state.
                    Switch(
                        checked = isBiometricLockEnabled.value,
                        onCheckedChange = remember { biometricLockToggle(tokenManager, isBiometricLockEnabled) },
                        // Without a fingerprint or screen lock to unlock with, the lock would shut the parent
                        // out; a lock already on can still be turned off.
                        enabled = canLockApp.value || isBiometricLockEnabled.value,
                    )
                }
                // Built once with the current context and remembered for the screen's life.
                TextButton(onClick = remember { NotificationSettingsAction(context) }) { Text("Notification settings") }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Server: ${currentServer.value}", Modifier.weight(1f), style = MaterialTheme.typography.bodySmall)
                    TextButton(onClick = {
                        inputServer.value = currentServer.value
                        showServerDialog.value = true
                    }) { Text("Change server") }
                }
            }
        }

        // Sign-out is left entirely to the caller's onSignOut.
        OutlinedButton(onClick = onSignOut, modifier = Modifier.fillMaxWidth()) {
            Text("Sign out", color = MaterialTheme.colorScheme.error)
        }
    }

    // Dismissing, Cancel and a successful Save all close the dialog by setting the phone back to
    // null.
    deviceToRename.value?.let { dev ->
        AlertDialog(
            onDismissRequest = { deviceToRename.value = null },
            title = { Text("Rename ${dev.name}") },
            text = {
                OutlinedTextField(
                    value = renameInput.value,
                    onValueChange = { renameInput.value = it },
                    label = { Text("Name") },
                    singleLine = true,
                    isError = renameError.value != null,
                    supportingText = renameError.value?.let { error -> { Text(error) } },
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        try {
                            // The name is trimmed before it is sent and reused, e.g. "  Tablet "
                            // is saved as "Tablet".
                            val name = renameInput.value.trim()
                            apiService.renameDevice(dev.id, RenameDevicePayload(name))
                            // The list is patched locally instead of reloaded: only the entry with
                            // the same id is replaced by a copy carrying the new name.
                            devices.value = devices.value.map { if (it.id == dev.id) it.copy(name = name) else it }
                            // The dialog closes only after the server accepts the new name; on
                            // failure it stays open and the error shows under the field.
                            deviceToRename.value = null
                        } catch (e: Exception) {
                            renameError.value = friendlyError(e)
                        }
                    }
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { deviceToRename.value = null }) { Text("Cancel") } },
        )
    }

    // The cancel handler is remembered once; the confirm handler is rebuilt each composition with
    // the shared scope, service and list states.
    deviceToDelete.value?.let { dev ->
        val cancel = remember { ClearDeviceToDeleteAction(deviceToDelete) }
        AlertDialog(
            onDismissRequest = cancel,
            title = { Text("Remove ${dev.name}?") },
            text = { Text("Its alerts go too, and the phone has to be paired again to be looked after.") },
            confirmButton = {
                TextButton(onClick = DeleteDeviceAction(scope, deviceToDelete, apiService, devices, alerts, statusMessage)) {
                    Text("Remove", color = MaterialTheme.colorScheme.error)
                }
            },
            dismissButton = { TextButton(onClick = cancel) { Text("Cancel") } },
        )
    }

    if (showAddExceptionDialog.value) {
        AlertDialog(
            onDismissRequest = { showAddExceptionDialog.value = false },
            title = { Text("Add a safety exception") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = newExceptionPattern.value,
                        onValueChange = { newExceptionPattern.value = it },
                        label = { Text("App or website") },
                        singleLine = true,
                    )
                    OutlinedTextField(
                        value = newExceptionReason.value,
                        onValueChange = { newExceptionReason.value = it },
                        label = { Text("Reason (optional)") },
                        singleLine = true,
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    scope.launch {
                        try {
                            // The pattern is trimmed, and a blank or all-space reason is sent as
                            // null instead of an empty string.
                            apiService.createAllowlistEntry(
                                CreateAllowlistPayload(
                                    pattern = newExceptionPattern.value.trim(),
                                    reason = newExceptionReason.value.trim().ifBlank { null },
                                )
                            )
                            // The list is reloaded from the server after the create call rather
                            // than appended to, so it shows the entries as the server stores them.
                            allowlist.value = apiService.getAllowlist()
                            showAddExceptionDialog.value = false
                        } catch (e: Exception) {
                            // A failure shows a toast and leaves the dialog open with the typed
                            // values kept.
                            Toast.makeText(context, "Couldn't add the exception. ${friendlyError(e)}", Toast.LENGTH_LONG).show()
                        }
                    }
                }) { Text("Add") }
            },
            dismissButton = { TextButton(onClick = { showAddExceptionDialog.value = false }) { Text("Cancel") } },
        )
    }

    // The field starts on the name that Rename copied in; the change handler is handed only that
    // input state.
    if (showRenameFamilyDialog.value) {
        AlertDialog(
            onDismissRequest = { showRenameFamilyDialog.value = false },
            title = { Text("Family name") },
            text = {
                OutlinedTextField(
                    value = newFamilyNameInput.value,
                    onValueChange = remember { NewFamilyNameChangeAction(newFamilyNameInput) },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(onClick = remember {
                    // Remembered once and handed the token manager, the input, the shown name and
                    // the dialog flag.
                    RenameFamilyConfirmAction(tokenManager, newFamilyNameInput, familyName, showRenameFamilyDialog)
                }) { Text("Save") }
            },
            dismissButton = { TextButton(onClick = { showRenameFamilyDialog.value = false }) { Text("Cancel") } },
        )
    }

    // The dialog is handed the token manager, the current server, its flag and its input.
    if (showServerDialog.value) {
        ServerAddressDialog(tokenManager, currentServer, showServerDialog, inputServer)
    }
}
