/*
 * Renders a settings section where a parent chooses how often the over-goal reminder repeats,
 * shown as a title, a short explanation and a two-option pill. The pill's selected side is read
 * from the shared reminderMinutes state, and changes go through a ReminderMinutesToggle that is
 * remembered per state object.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.components.TwoOptionPill

// ====================== SCREEN: PARENT GOALS REMINDER ======================
@Composable
fun ParentGoalsReminderContent(reminderMinutes: MutableState<Int>) {
    Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Text(
            "Reminders when over a goal",
            color = MaterialTheme.colorScheme.onSurface,
            fontWeight = FontWeight.Bold
        )
        Text(
            "For limits set to Reminder: once your child goes over, how often they get a " +
                   "\"you're over\" reminder. Applies to app, category, total and site goals.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall
        )
        // Any value of 1 or less, including 0 or negatives, highlights the first option; every
        // value above 1, such as 3, highlights the second.
        val everyMinute = reminderMinutes.value <= 1
        // First option picks a 1-minute interval, the second one 5 minutes
        val onChange = remember(reminderMinutes) { ReminderMinutesToggle(reminderMinutes) }
        TwoOptionPill(
            "Every minute", "Every 5 minutes",
            everyMinute,
            onChange,
            Modifier.fillMaxWidth()
        )
    }
}
