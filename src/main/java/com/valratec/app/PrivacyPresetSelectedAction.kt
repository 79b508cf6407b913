/*
 * Picks a preset privacy duration and empties the typed minutes.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class PrivacyPresetSelectedAction(
    private val mins: Int,
    private val selectedPresetMinutes: MutableState<Int?>,
    private val customMinutesText: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        selectedPresetMinutes.value = mins
        // Submit reads typed digits before the preset, so leaving them would override this choice.
        customMinutesText.value = ""
    }
}
