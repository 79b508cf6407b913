package com.valratec.app

import androidx.compose.runtime.MutableState

/**
 * Writes the walk alerts switch value into its state.
 */
internal class WalkAlertsEnabledChanged(
    private val walkAlertsEnabledState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * Stores the new switch position as given, with no other effect.
     */
    override fun invoke(enabled: Boolean) {
        this.walkAlertsEnabledState.value = enabled
    }
}
