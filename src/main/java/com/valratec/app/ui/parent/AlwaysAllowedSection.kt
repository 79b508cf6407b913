package com.valratec.app.ui.parent

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.valratec.app.formatTimestampWithTime
import com.valratec.app.network.AllowedApp
import com.valratec.app.network.ApiService
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.friendlyError

import java.util.concurrent.CancellationException

/**
 * The "Always allowed" setting: apps that keep working even when the phone is
 * locked by the daily limit or downtime. A parent adds an app by picking it
 * from the child's installed-app list.
 */
@Composable
internal fun AlwaysAllowedSection(
    deviceId: String,
    deviceName: String,
    apiService: ApiService,
    apps: List<AllowedApp>,
    onChange: (List<AllowedApp>) -> Unit,
) {
    var showPicker by remember { mutableStateOf(false) }
    if (showPicker) {
        AlwaysAllowedPickerDialog(
            deviceId = deviceId,
            deviceName = deviceName,
            apiService = apiService,
            alreadyAllowed = apps.map { it.package_name }.toSet(),
            onDismiss = { showPicker = false },
            onAdd = { picked ->
                showPicker = false
                onChange((apps + picked).distinctBy { it.package_name })
            },
        )
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline),
    ) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text("Always allowed", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                    Text(
                        "These apps work even when the phone is locked by the daily limit or downtime. Phone calls and alarms always work.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                Button(
                    onClick = { showPicker = true },
                    shape = RoundedCornerShape(999.dp),
                    contentPadding = PaddingValues(horizontal = 12.dp, vertical = 6.dp),
                ) {
                    Icon(Icons.Default.Add, null)
                    Text("Add app")
                }
            }

            // An empty list means nothing runs while locked, apart from calls and alarms as stated
            // in the header text.
            if (apps.isEmpty()) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(10.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
                ) {
                    Text(
                        "No always-allowed apps yet — nothing will work when the phone is locked. Add an app if you want something to keep working.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                        modifier = Modifier.padding(10.dp),
                    )
                }
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    apps.forEach { app ->
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f),
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)),
                        ) {
                            Row(Modifier.padding(10.dp).fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                                Column(modifier = Modifier.weight(1f)) {
                                    // Falls back to the package name when the label is blank, so a
                                    // row is never empty.
                                    Text(app.label.ifBlank { app.package_name }, color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyMedium)
                                    Text(app.package_name, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                                }
                                // Removes every entry with this package name, not just this row.
                                IconButton(onClick = { onChange(apps.filterNot { it.package_name == app.package_name }) }) {
                                    Icon(Icons.Default.Close, contentDescription = "Remove", tint = MaterialTheme.colorScheme.error)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Searchable picker over the kid's installed apps, minus those already allowed. */
@Composable
private fun AlwaysAllowedPickerDialog(
    deviceId: String,
    deviceName: String,
    apiService: ApiService,
    alreadyAllowed: Set<String>,
    onDismiss: () -> Unit,
    onAdd: (List<AllowedApp>) -> Unit,
) {
    // null = still loading, empty = loaded but none/never reported, else the list.
    var installed by remember { mutableStateOf<List<AllowedApp>?>(null) }
    var updatedAt by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var attempt by remember { mutableStateOf(0) } // bump to re-run the load on retry
    var query by remember { mutableStateOf("") }
    var picked by remember { mutableStateOf<Set<String>>(emptySet()) }

    // Keyed on `attempt` as well as deviceId, so Retry restarts the load. Clearing the error first
    // lets the spinner show again while `installed` is still null.
    LaunchedEffect(deviceId, attempt) {
        error = null
        try {
            val response = apiService.getInstalledApps(deviceId)
            // Blank package names are dropped and duplicates collapse to the first entry.
            // LazyColumn below keys rows by package name, and duplicate keys would crash it.
            // Sorting by package name keeps the order stable between loads.
            installed = response.apps
                .filter { it.package_name.isNotBlank() }
                .distinctBy { it.package_name }
                .sortedBy { it.package_name }
            // Can be null, in which case no "last shared" or "app list from" line is shown.
            updatedAt = response.updated_at
        } catch (e: CancellationException) {
            throw e
        } catch (exception: Exception) {
            error = friendlyError(exception)
        }
    }

    // Copied into a plain local so the later checks can smart-cast it; the delegated state
    // variable itself can't be smart-cast.
    val loaded = installed
    // Already-allowed apps are hidden from the picker, so a parent can't pick the same package
    // twice from here.
    val candidates = (loaded ?: emptyList())
        .filter { it.package_name !in alreadyAllowed }
    // The query is trimmed and matched case-insensitively against the label or the package name. A
    // blank query shows every candidate.
    val filtered = if (query.isBlank()) candidates else candidates.filter {
        it.label.contains(query.trim(), ignoreCase = true) || it.package_name.contains(query.trim(), ignoreCase = true)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            Button(
                onClick = { onAdd(installed.orEmpty().filter { it.package_name in picked }) },
                enabled = picked.isNotEmpty(),
                shape = RoundedCornerShape(999.dp),
            ) {
                // The count shows how many apps are selected. The button is disabled at zero.
                Text(if (picked.isEmpty()) "Add" else "Add ${picked.size}")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
        title = { Text("Always-allowed apps") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // The error branch is checked first, so a failed load shows the message and Retry
                // rather than a spinner that never ends. `installed` stays null after a failure.
                when {
                    error != null -> {
                        Text(
                            "Couldn't load $deviceName's apps. ${error ?: ""}",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodySmall,
                        )
                        TextButton(onClick = {
                            attempt += 1 // re-runs the load LaunchedEffect
                        }) { Text("Retry") }
                    }
                    loaded == null -> {
                        Box(
                            modifier = Modifier.fillMaxWidth().padding(20.dp),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator(modifier = Modifier.size(26.dp), color = EnkrovaColors.clay)
                        }
                    }
                    loaded.isEmpty() -> {
                        // Nothing reported: only the guidance text is shown, no search field.
                        Text(
                            "Open Oak Fledge on $deviceName's phone so it can share its app list.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // The timestamp appears only when the device has reported one, even if it
                        // reported no apps.
                        updatedAt?.let { updated ->
                            Text(
                                "Last shared: ${formatTimestampWithTime(updated)}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                    else -> {
                        OutlinedTextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text("Search apps") },
                            singleLine = true,
                        )
                        if (filtered.isEmpty()) {
                            // The list is loaded and non-empty here, so empty candidates means
                            // everything on it is already allowed. Otherwise only the search
                            // excludes every app.
                            Text(
                                if (candidates.isEmpty()) "Every app on the list is already allowed." else "No app matches \"$query\".",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.bodySmall,
                            )
                        }
                        // The height is capped, so a long app list scrolls inside the dialog and
                        // the search field stays visible.
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(max = 340.dp),
                        ) {
                            // Row keys are package names, so the selection and scroll position
                            // follow each app when filtering changes the list.
                            items(filtered, key = { it.package_name }) { app ->
                                val selected = app.package_name in picked
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .clipToBounds()
                                        .background(if (selected) EnkrovaColors.clay.copy(alpha = 0.10f) else MaterialTheme.colorScheme.surface)
                                        .clickable { picked = if (selected) picked - app.package_name else picked + app.package_name }
                                        .padding(vertical = 8.dp, horizontal = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    Column(modifier = Modifier.weight(1f)) {
                                        Text(
                                            app.label.ifBlank { app.package_name },
                                            color = MaterialTheme.colorScheme.onSurface,
                                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                                            style = MaterialTheme.typography.bodyMedium,
                                            maxLines = 1,
                                        )
                                        Text(app.package_name, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall, maxLines = 1)
                                    }
                                    if (selected) Icon(Icons.Default.Check, contentDescription = "Selected", tint = EnkrovaColors.clay)
                                }
                            }
                        }
                        updatedAt?.let { updated ->
                            Text(
                                "App list from ${formatTimestampWithTime(updated)}",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = MaterialTheme.typography.labelSmall,
                            )
                        }
                    }
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.surface,
    )
}
