/*
 * Sets the shared focus-minutes selection to this option's fixed minute count.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class SelectFocusMinutesAction(
    private val mins: Int,
    private val selectedMinutes: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedMinutes.value = mins
    }
}
