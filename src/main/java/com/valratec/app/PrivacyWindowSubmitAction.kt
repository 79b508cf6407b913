/*
 * Turns the privacy form state into one submission of clamped minutes and a reason.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class PrivacyWindowSubmitAction(
    private val onSubmit: (Int, String) -> Unit,
    private val customMinutesText: MutableState<String>,
    private val selectedPresetMinutes: MutableState<Int?>,
    private val customReason: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Typed minutes come first, then the preset, then 30. The result is held to 5–720, so "3"
        // submits 5.
        val finalMinutes = customMinutesText.value.toIntOrNull() ?: selectedPresetMinutes.value ?: 30
        val clampedMinutes = finalMinutes.coerceAtLeast(5).coerceAtMost(720)
        val reason = customReason.value.trim()
        onSubmit(clampedMinutes, (if (reason.isEmpty()) "Personal privacy sanctuary" else reason))
    }
}
