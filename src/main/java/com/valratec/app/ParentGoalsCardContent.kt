package com.valratec.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.valratec.app.ui.components.LimitModeToggle
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * Daily total screen-time section of the [ParentGoalsScreen] goals card.
 * Runs in the card's content scope and works on the screen's state holders;
 * [modeOf] resolves the current limit mode for a goal key.
 */
@Composable
internal fun ColumnScope.ParentGoalsCardContent(
    dailyLimitState: MutableState<String>,
    fieldErrorsState: MutableState<Map<String, String>>,
    tfColors: TextFieldColors,
    limitModesState: MutableState<Map<String, String>>,
    reminderMinutesState: MutableState<Int>,
    modeOf: (String) -> String,
) {
    // These delegates write straight back to the caller's state holders, so edits here are seen by
    // the rest of the screen.
    var dailyLimit by dailyLimitState
    var fieldErrors by fieldErrorsState
    var limitModes by limitModesState
    // Read-only here; it is only passed on to the toggle, and this section never changes it.
    val reminderMinutes by reminderMinutesState

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Daily Total Screen Time", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        Text(
            "Total screen time per day. Choose whether going over only reminds your child, or blocks apps until you approve more time.",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
        )
        OutlinedTextField(
            value = dailyLimit,
            onValueChange = {
                dailyLimit = it.filter(Char::isDigit)
                fieldErrors = fieldErrors - "daily"
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Daily total limit (minutes)") },
            supportingText = fieldErrors["daily"]?.let { errorText ->
                { Text(errorText, color = MaterialTheme.colorScheme.error) }
            },
            isError = fieldErrors.containsKey("daily"),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
            colors = tfColors,
        )

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Preset values are strings compared by exact equality with the field, so typing "120"
            // highlights the 2-hour chip but "0120" highlights none.
            listOf("120" to "2 hours", "180" to "3 hours", "240" to "4 hours").forEach { (minutes, label) ->
                OutlinedButton(
                    onClick = { dailyLimit = minutes; fieldErrors = fieldErrors - "daily" },
                    modifier = Modifier.height(32.dp),
                    shape = RoundedCornerShape(999.dp),
                    colors = ButtonDefaults.outlinedButtonColors(
                        containerColor = if (dailyLimit == minutes) EnkrovaColors.clay.copy(alpha = 0.12f) else Color.Transparent,
                        contentColor = if (dailyLimit == minutes) EnkrovaColors.clay else MaterialTheme.colorScheme.onSurfaceVariant,
                    ),
                    border = BorderStroke(1.dp, if (dailyLimit == minutes) EnkrovaColors.clay else MaterialTheme.colorScheme.outline),
                    contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                ) {
                    Text(label, style = MaterialTheme.typography.labelSmall)
                }
            }
        }
        // Writes only the "total" entry and keeps the modes of every other goal key in the map.
        LimitModeToggle(modeOf("total"), reminderMinutes, { limitModes = limitModes + ("total" to it) })
        // Only the exact mode string "block" shows this note; any other value, including an
        // unknown one, shows nothing.
        if (modeOf("total") == "block") {
            Text(
                "In Block mode, reaching the daily total locks the whole phone. Your child can still call, use always-allowed apps, or ask you for more time.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}
