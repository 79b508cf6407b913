package com.valratec.app

import androidx.compose.runtime.MutableState

internal class PrivacyCustomMinutesChanged(
    private val customMinutesText: MutableState<String>,
    private val selectedPresetMinutes: MutableState<Int?>
) : (String) -> Unit {
    override fun invoke(text: String) {
        // Non-digits are dropped, so "1a5" becomes "15".
        val filtered = text.filter { char -> char.isDigit() }
        // Digits too many for an Int count as over the limit.
        val num = if (filtered.isEmpty()) 0 else filtered.toIntOrNull() ?: Int.MAX_VALUE
        // An edit whose digits parse above 720 is dropped, and the field keeps its previous text.
        if (num <= 720) {
            customMinutesText.value = filtered
            // Typing a custom value clears the selected preset
            if (filtered.length > 0) {
                selectedPresetMinutes.value = null
            }
        }
    }
}
