/*
 * Renders two sections of a parent goals card as ColumnScope extensions that read and write state
 * holders owned by the caller: one for a daily total screen-time limit and one for per-category
 * limits. Each text field and preset chip writes a limit string into its MutableState and removes
 * that field's key from the shared error map, so a shown error goes away as soon as the parent
 * edits that value. Limit modes share one map keyed by "total" or a category key, and a mode
 * toggle replaces a single entry by assigning a new map. Neither function adds errors; a message
 * appears only when the caller puts one into the error map under "daily", "social", "gaming",
 * "entertainment", "browsing" or "communication".
 */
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
import androidx.compose.material3.Divider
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
    // Property delegation reads and writes the caller's MutableState through value, so each
    // assignment below updates the shared holder and recomposes this section; reminderMinutes is a
    // val because this section only passes it on.
    var dailyLimit by dailyLimitState
    var fieldErrors by fieldErrorsState
    var limitModes by limitModesState
    val reminderMinutes by reminderMinutesState

    // Inner column adds its own padding and 10dp spacing inside the caller's ColumnScope.
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("Daily Total Screen Time", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        Text(
            "Total screen time per day. Choose whether going over only reminds your child, or blocks apps until you approve more time.",
            color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall,
        )
        // Keeps only digit characters, so a paste such as "1a2 0" is stored as "120"; leading
        // zeros are kept, so "0120" stays as typed.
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

        // Preset chips hold the minutes as strings because they are written straight into
        // dailyLimit and compared to it as text.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A chip is highlighted only on exact string equality: after tapping "3 hours",
            // dailyLimit is "180" and that chip gets the clay fill, border and text, while a typed
            // "0180" highlights none.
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
        // The callback adds or overwrites only the "total" entry in a new map, leaving category
        // modes untouched; the shown mode is read back through modeOf, not from limitModes
        // directly.
        LimitModeToggle(modeOf("total"), reminderMinutes, { limitModes = limitModes + ("total" to it) })
        // modeOf is called again here, so the note follows the same resolved mode the toggle shows
        // and appears only when it is exactly "block".
        if (modeOf("total") == "block") {
            Text(
                "In Block mode, reaching the daily total locks the whole phone. Your child can still call, use always-allowed apps, or ask you for more time.",
                color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

/**
 * Builds the category limits section: five blocks for social, gaming, entertainment, browsing and
 * communication, each with a text field, preset chips and a mode toggle that shows only for a
 * positive limit, separated by thin dividers. Each block uses its own limit state and its own
 * error key, and all of them share fieldErrors, limitModes and reminderMinutes.
 */
@Composable
fun ColumnScope.ParentGoalsCardContent(
    socialLimit: MutableState<String>,
    fieldErrors: MutableState<Map<String, String>>,
    tfColors: TextFieldColors,
    limitModes: MutableState<Map<String, String>>,
    reminderMinutes: MutableState<Int>,
    gamingLimit: MutableState<String>,
    entertainmentLimit: MutableState<String>,
    browsingLimit: MutableState<String>,
    communicationLimit: MutableState<String>,
) {
    // Wider 14dp spacing separates the five category blocks and dividers; each block spaces its
    // own rows at 6dp.
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(14.dp)) {
        Text("Category Time Limits", color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
        Text(
            "Set separate daily caps across categories. Leave blank for unlimited.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )

        // Social media block; the four blocks after it follow the same layout with their own key,
        // placeholder and presets.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Social Media (TikTok, Instagram, Snapchat, etc.)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // Read once per composition so the supportingText lambda captures a non-null String
            // when an error exists.
            val socialError = fieldErrors.value["social"]
            // Unlike the daily field, input is stored as typed with no digit filter, so
            // non-numeric text can reach socialLimit and only toIntOrNull below treats it as no
            // limit.
            OutlinedTextField(
                value = socialLimit.value,
                onValueChange = {
                    socialLimit.value = it
                    fieldErrors.value = fieldErrors.value - "social"
                },
                label = null,
                placeholder = { Text("Minutes/day, e.g. 60") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = tfColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                isError = fieldErrors.value.containsKey("social"),
                supportingText = if (socialError != null) {
                    { Text(socialError, color = EnkrovaColors.clay) }
                } else null,
            )
            // Category chips mark the selection with a clay border only; the container and content
            // colors stay at the button defaults.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Tapping a chip both sets the limit and clears the "social" error, the same as
                // typing.
                listOf("30" to "30m", "45" to "45m", "60" to "1h", "90" to "1.5h").forEach { (mins, label) ->
                    OutlinedButton(
                        onClick = { socialLimit.value = mins; fieldErrors.value = fieldErrors.value - "social" },
                        shape = RoundedCornerShape(999.dp),
                        border = BorderStroke(1.dp, if (socialLimit.value == mins) EnkrovaColors.clay else MaterialTheme.colorScheme.outline),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                        modifier = Modifier.height(30.dp),
                    ) {
                        Text(label, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // The toggle appears only for a positive whole number: "" and "abc" give null and fall
            // back to 0, "0" stays 0, so all three hide it, while "45" shows it.
            if ((socialLimit.value.toIntOrNull() ?: 0) > 0) {
                // With no "social" entry in the map the toggle shows "hard"; that default is not
                // written into limitModes until the parent picks a mode.
                LimitModeToggle(mode = limitModes.value["social"] ?: "hard", reminderMinutes = reminderMinutes.value, onModeChange = { newMode ->
                    limitModes.value = limitModes.value + ("social" to newMode)
                })
            }
        }

        // Divider at 30% of the outline color sits between blocks only, so four dividers separate
        // the five categories.
        Divider(thickness = 0.8.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))

        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Gaming (Roblox, Minecraft, Supercell, etc.)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // gamingError is captured the same way, so the supporting line appears only while
            // "gaming" has a message.
            val gamingError = fieldErrors.value["gaming"]
            OutlinedTextField(
                value = gamingLimit.value,
                onValueChange = {
                    gamingLimit.value = it
                    fieldErrors.value = fieldErrors.value - "gaming"
                },
                label = null,
                placeholder = { Text("Minutes/day, e.g. 45") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = tfColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                isError = fieldErrors.value.containsKey("gaming"),
                supportingText = if (gamingError != null) {
                    { Text(gamingError, color = EnkrovaColors.clay) }
                } else null,
            )
            // Row sizes the chips in a single line with 6dp gaps.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Gaming presets go up to 120 minutes; a typed value such as "75" still counts as
                // a limit but highlights no chip.
                listOf("30" to "30m", "60" to "1h", "90" to "1.5h", "120" to "2h").forEach { (mins, label) ->
                    OutlinedButton(
                        onClick = { gamingLimit.value = mins; fieldErrors.value = fieldErrors.value - "gaming" },
                        shape = RoundedCornerShape(999.dp),
                        border = BorderStroke(1.dp, if (gamingLimit.value == mins) EnkrovaColors.clay else MaterialTheme.colorScheme.outline),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                        modifier = Modifier.height(30.dp),
                    ) {
                        Text(label, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // Hiding the toggle for a blank or zero limit does not remove an earlier "gaming" mode
            // from limitModes, so it shows again if a positive limit is re-entered.
            if ((gamingLimit.value.toIntOrNull() ?: 0) > 0) {
                // Choosing a mode replaces only the "gaming" entry in a new map, leaving other
                // categories and "total" unchanged.
                LimitModeToggle(mode = limitModes.value["gaming"] ?: "hard", reminderMinutes = reminderMinutes.value, onModeChange = { newMode ->
                    limitModes.value = limitModes.value + ("gaming" to newMode)
                })
            }
        }

        Divider(thickness = 0.8.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))

        // Entertainment and video block, keyed "entertainment" in both the error map and the mode
        // map.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Entertainment & Video (YouTube, Netflix, Disney+, Twitch)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // Supporting text and isError both depend on the "entertainment" key, so clearing that
            // key on edit removes both.
            val entertainmentError = fieldErrors.value["entertainment"]
            OutlinedTextField(
                value = entertainmentLimit.value,
                onValueChange = {
                    entertainmentLimit.value = it
                    fieldErrors.value = fieldErrors.value - "entertainment"
                },
                label = null,
                placeholder = { Text("Minutes/day, e.g. 60") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = tfColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                isError = fieldErrors.value.containsKey("entertainment"),
                supportingText = if (entertainmentError != null) {
                    { Text(entertainmentError, color = EnkrovaColors.clay) }
                } else null,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Same four presets as gaming; "90" selected shows a clay border on "1.5h" alone.
                listOf("30" to "30m", "60" to "1h", "90" to "1.5h", "120" to "2h").forEach { (mins, label) ->
                    OutlinedButton(
                        onClick = { entertainmentLimit.value = mins; fieldErrors.value = fieldErrors.value - "entertainment" },
                        shape = RoundedCornerShape(999.dp),
                        border = BorderStroke(1.dp, if (entertainmentLimit.value == mins) EnkrovaColors.clay else MaterialTheme.colorScheme.outline),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                        modifier = Modifier.height(30.dp),
                    ) {
                        Text(label, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // "1.5" cannot be parsed as an Int, so a fractional entry hides the toggle the same
            // way as a blank field.
            if ((entertainmentLimit.value.toIntOrNull() ?: 0) > 0) {
                LimitModeToggle(mode = limitModes.value["entertainment"] ?: "hard", reminderMinutes = reminderMinutes.value, onModeChange = { newMode ->
                    limitModes.value = limitModes.value + ("entertainment" to newMode)
                })
            }
        }

        Divider(thickness = 0.8.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))

        // Web browsing block, keyed "browsing".
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Web Browsing (Chrome, Samsung Internet, Edge)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // Error lookup for "browsing", cleared by both typing and chip taps below.
            val browsingError = fieldErrors.value["browsing"]
            OutlinedTextField(
                value = browsingLimit.value,
                onValueChange = {
                    browsingLimit.value = it
                    fieldErrors.value = fieldErrors.value - "browsing"
                },
                label = null,
                placeholder = { Text("Minutes/day, e.g. 30") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = tfColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                isError = fieldErrors.value.containsKey("browsing"),
                supportingText = if (browsingError != null) {
                    { Text(browsingError, color = EnkrovaColors.clay) }
                } else null,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Browsing has three presets, the shortest range of the five, ending at 60
                // minutes.
                listOf("30" to "30m", "45" to "45m", "60" to "1h").forEach { (mins, label) ->
                    OutlinedButton(
                        onClick = { browsingLimit.value = mins; fieldErrors.value = fieldErrors.value - "browsing" },
                        shape = RoundedCornerShape(999.dp),
                        border = BorderStroke(1.dp, if (browsingLimit.value == mins) EnkrovaColors.clay else MaterialTheme.colorScheme.outline),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                        modifier = Modifier.height(30.dp),
                    ) {
                        Text(label, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // "-5" parses to -5 and fails the positive check; the Number keyboard does not stop
            // such text from being pasted, so this check is what hides the toggle.
            if ((browsingLimit.value.toIntOrNull() ?: 0) > 0) {
                // Mode for "browsing" falls back to "hard" when the map has no entry for it.
                LimitModeToggle(mode = limitModes.value["browsing"] ?: "hard", reminderMinutes = reminderMinutes.value, onModeChange = { newMode ->
                    limitModes.value = limitModes.value + ("browsing" to newMode)
                })
            }
        }

        Divider(thickness = 0.8.dp, color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f))

        // Messaging and chat block, the last one, so no divider follows it.
        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("Messaging & Chat (Discord, WhatsApp, Telegram, Signal)", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.bodyMedium)
            // Error lookup for the "communication" key.
            val communicationError = fieldErrors.value["communication"]
            OutlinedTextField(
                value = communicationLimit.value,
                onValueChange = {
                    communicationLimit.value = it
                    fieldErrors.value = fieldErrors.value - "communication"
                },
                label = null,
                placeholder = { Text("Minutes/day, e.g. 45") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                colors = tfColors,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                isError = fieldErrors.value.containsKey("communication"),
                supportingText = if (communicationError != null) {
                    { Text(communicationError, color = EnkrovaColors.clay) }
                } else null,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Same presets as gaming and entertainment, 30 to 120 minutes.
                listOf("30" to "30m", "60" to "1h", "90" to "1.5h", "120" to "2h").forEach { (mins, label) ->
                    OutlinedButton(
                        onClick = { communicationLimit.value = mins; fieldErrors.value = fieldErrors.value - "communication" },
                        shape = RoundedCornerShape(999.dp),
                        border = BorderStroke(1.dp, if (communicationLimit.value == mins) EnkrovaColors.clay else MaterialTheme.colorScheme.outline),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 2.dp),
                        modifier = Modifier.height(30.dp),
                    ) {
                        Text(label, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            // Toggle shows only for a positive whole number, as in the other category blocks.
            if ((communicationLimit.value.toIntOrNull() ?: 0) > 0) {
                // The new map keeps every other entry and sets "communication" to the chosen mode.
                LimitModeToggle(mode = limitModes.value["communication"] ?: "hard", reminderMinutes = reminderMinutes.value, onModeChange = { newMode ->
                    limitModes.value = limitModes.value + ("communication" to newMode)
                })
            }
        }
    }
}
