/*
 * Works as a function that creates Compose state for a day index.
 */
package com.valratec.app.ui.parent.location

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DayIndexInitializer : () -> MutableState<Int> {
    /**
     * Each call returns a new, separate state that starts at zero.
     */
    override fun invoke(): MutableState<Int> = mutableStateOf(0)
}
