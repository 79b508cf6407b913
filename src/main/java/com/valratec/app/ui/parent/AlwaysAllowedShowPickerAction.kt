/*
 * Sets the shared flag to true so the picker is shown; repeated calls change nothing.
 */
package com.valratec.app.ui.parent

import androidx.compose.runtime.MutableState

private class AlwaysAllowedShowPickerAction(
    private val showPicker: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPicker.value = true
    }
}
