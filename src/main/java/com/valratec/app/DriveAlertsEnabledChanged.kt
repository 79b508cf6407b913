package com.valratec.app

import androidx.compose.runtime.MutableState

/**
 * Writes the drive alerts switch value into its state.
 */
internal class DriveAlertsEnabledChanged(
    private val driveAlertsEnabledState: MutableState<Boolean>,
) : (Boolean) -> Unit {
    /**
     * Stores the new switch position as given, with no other effect.
     */
    override fun invoke(enabled: Boolean) {
        this.driveAlertsEnabledState.value = enabled
    }
}
