package com.valratec.app

import androidx.compose.runtime.MutableState

/**
 * Only ever writes 1 or 5 into reminderMinutes.
 */
internal class ReminderMinutesToggle(
    private val reminderMinutes: MutableState<Int>
) : (Boolean) -> Unit {
    // First option picks a 1-minute reminder, the other one 5 minutes
    override fun invoke(value: Boolean) {
        reminderMinutes.value = if (value) 1 else 5
    }
}
