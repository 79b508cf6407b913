/*
 * Collects a Quiet Perch request from the child: a duration from one of four preset chips or from
 * typed minutes, plus an optional reason. All three states live only while the dialog is composed,
 * and each starts empty, with no chip chosen. Choosing a chip and typing minutes go through
 * PrivacyPresetSelectedAction and PrivacyCustomMinutesChanged, and each is handed both the preset
 * and the typed-minutes states. Send request passes the typed text, the preset and the reason to
 * PrivacyWindowSubmitAction, which is handed onSubmit; tapping outside and Cancel both call
 * onDismiss.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors

/** The child asks for a Quiet Perch (a private break): a preset or typed minutes, and a reason. */
@Composable
fun PrivacyWindowRequestDialog(onSubmit: (Int, String) -> Unit, onDismiss: () -> Unit) {
    // Null means no chip is chosen; a chip shows as selected only when its minutes equal this
    // value.
    val selectedPresetMinutes = remember { mutableStateOf<Int?>(null) }
    val customMinutesText = remember { mutableStateOf("") }
    val customReason = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Ask for a Quiet Perch") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("A private break. Your parent decides whether to allow it.")
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each pair is the minutes used for matching and the label shown, e.g. 60
                    // shows as "1 h" and 120 as "2 h".
                    listOf(15 to "15 min", 30 to "30 min", 60 to "1 h", 120 to "2 h").forEach { (mins, label) ->
                        val isSelected = mins == selectedPresetMinutes.value
                        // The fill turns clay only for the selected chip and stays transparent
                        // otherwise; each chip takes an equal share of the row's width.
                        ChoiceChip(
                            isSelected, PrivacyPresetSelectedAction(mins, selectedPresetMinutes, customMinutesText), Modifier.weight(1f),
                            fill = if (isSelected) EnkrovaColors.clay else Color.Transparent,
                            label = { PrivacyPresetLabel(isSelected, label)() },
                        )
                    }
                }
                // The number keyboard only shapes input; the value stays text, and the 5 to 720
                // range in the label is not checked in this field.
                OutlinedTextField(
                    value = customMinutesText.value,
                    onValueChange = PrivacyCustomMinutesChanged(customMinutesText, selectedPresetMinutes),
                    label = { Text("Or minutes (5 to 720)") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                // The reason field is not single-line, so the child can write more than one line.
                OutlinedTextField(
                    value = customReason.value,
                    onValueChange = PrivacyCustomReasonChanged(customReason),
                    label = { Text("Reason (optional)") },
                )
            }
        },
        confirmButton = {
            Button(onClick = PrivacyWindowSubmitAction(onSubmit, customMinutesText, selectedPresetMinutes, customReason)) {
                Text("Send request")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}
