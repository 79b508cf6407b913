package com.valratec.app

import androidx.compose.runtime.MutableState
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

/**
 * Writes the drive alerts switch value into its state.
 */
internal class DriveAlertsEnabledChanged(
    private val driveAlertsEnabledState: MutableState<Boolean>,
) : Lambda<Unit>(1), Function1<Boolean, Unit> {
    /**
     * Stores the new switch position as given, with no other effect.
     */
    override fun invoke(it: Boolean) {
        MainActivityKt.writeDriveAlertsEnabled(this.driveAlertsEnabledState, it)
    }
}
