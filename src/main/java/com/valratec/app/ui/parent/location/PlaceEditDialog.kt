package com.valratec.app.ui.parent.location

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.valratec.app.network.Place
import kotlin.math.roundToInt

/** Name, radius and alerts of a new or saved place; a saved one can also be deleted. */
@Composable
internal fun PlaceEditDialog(
    draft: PlaceDraft,
    saving: Boolean,
    onSave: (Place) -> Unit,
    onDelete: () -> Unit,
    onDismiss: () -> Unit,
) {
    var name by remember(draft) { mutableStateOf(draft.place.name) }
    var radius by remember(draft) { mutableStateOf(draft.place.radius_m.toFloat()) }
    var arrive by remember(draft) { mutableStateOf(draft.place.notify_arrive) }
    var leave by remember(draft) { mutableStateOf(draft.place.notify_leave) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (draft.index == null) "New place" else "Edit place") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Name") }, singleLine = true)
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    PLACE_NAME_SUGGESTIONS.forEach { SuggestionChip(onClick = { name = it }, label = { Text(it) }) }
                }
                Text("Radius: ${radius.roundToInt()} m")
                Slider(
                    value = radius,
                    onValueChange = { radius = it },
                    valueRange = MIN_PLACE_RADIUS_M.toFloat()..MAX_PLACE_RADIUS_M.toFloat(),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Alert when arriving", Modifier.weight(1f))
                    Switch(checked = arrive, onCheckedChange = { arrive = it })
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Alert when leaving", Modifier.weight(1f))
                    Switch(checked = leave, onCheckedChange = { leave = it })
                }
            }
        },
        confirmButton = {
            Button(
                enabled = name.isNotBlank() && !saving,
                onClick = {
                    onSave(draft.place.copy(name = name.trim(), radius_m = radius.roundToInt(), notify_arrive = arrive, notify_leave = leave))
                },
            ) { Text("Save") }
        },
        dismissButton = {
            Row {
                if (draft.index != null) TextButton(onClick = onDelete, enabled = !saving) { Text("Delete") }
                TextButton(onClick = onDismiss) { Text("Cancel") }
            }
        },
    )
}
