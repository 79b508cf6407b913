/*
 * Shows the bedtime card's start and end time inputs, bound to state holders passed in by the
 * caller, so each edit writes straight into shared state rather than local state. Validation
 * errors come in through one map keyed "start" and "end". A field shows as in error while its key
 * is present, and typing in that field drops the key. Both fields share one TextFieldColors and
 * split the row width equally.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * Card content for Roost Time (bedtime): heading, explanatory texts and the start/end time
 * fields, each showing its validation error from the field error map.
 */
internal class RoostTimeCardContent(
    private val windDownStart: MutableState<String>,
    private val fieldErrors: MutableState<Map<String, String>>,
    private val colors: TextFieldColors,
    private val windDownEnd: MutableState<String>,
) {

    /**
     * Must be called from composition; reading the MutableState values below makes this content
     * recompose whenever the caller's text or error map changes.
     */
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Roost Time (bedtime)",
                color = MaterialTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "Calm starry wind-down reminders during sleep hours to protect your child's sleep.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
            Text(
                "During Roost Time (bedtime) the whole phone locks. Your child can still call, use always-allowed apps, or ask you for more time.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // The flag and the message read the same key of a map with non-null values, so the
                // red outline and the message text always appear and disappear together.
                val startHasError = fieldErrors.value.containsKey("start")
                val startMsg = fieldErrors.value["start"]
                // A null slot gives the field no supporting text at all.
                val startSupporting: (@Composable () -> Unit)? =
                    if (startMsg != null) {
                        { Text(startMsg, color = MaterialTheme.colorScheme.error) }
                    } else {
                        null
                    }
                // Keyed on the two state holders, so the same lambda is kept across keystrokes and
                // rebuilt only if the caller passes different state objects.
                val startOnChange =
                    remember(windDownStart, fieldErrors) {
                        { value: String ->
                            windDownStart.value = value
                            // Assigning a new map triggers recomposition and clears only this
                            // field's error on its first edit. For example, {"start"="Bad time",
                            // "end"="Bad time"} becomes {"end"="Bad time"} after typing in start.
                            fieldErrors.value = fieldErrors.value - "start"
                        }
                    }

                // A text keyboard lets the user type any characters, so malformed times can only
                // be flagged by an error added to the map.
                OutlinedTextField(
                    value = windDownStart.value,
                    onValueChange = startOnChange,
                    modifier = Modifier.weight(1f),
                    label = SharedComposables.bedtimeStartLabel,
                    supportingText = startSupporting,
                    isError = startHasError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    singleLine = true,
                    colors = colors,
                )
                // The end field works the same way as the start field, using the "end" key.
                val endHasError = fieldErrors.value.containsKey("end")
                val endMsg = fieldErrors.value["end"]
                val endSupporting: (@Composable () -> Unit)? =
                    if (endMsg != null) {
                        { Text(endMsg, color = MaterialTheme.colorScheme.error) }
                    } else {
                        null
                    }
                val endOnChange =
                    remember(windDownEnd, fieldErrors) {
                        { value: String ->
                            windDownEnd.value = value
                            // Only the "end" key is removed, so a start error stays visible while
                            // the end time is edited.
                            fieldErrors.value = fieldErrors.value - "end"
                        }
                    }

                OutlinedTextField(
                    value = windDownEnd.value,
                    onValueChange = endOnChange,
                    modifier = Modifier.weight(1f),
                    label = SharedComposables.bedtimeEndLabel,
                    supportingText = endSupporting,
                    isError = endHasError,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Text),
                    singleLine = true,
                    colors = colors,
                )
            }
        }
    }
}
