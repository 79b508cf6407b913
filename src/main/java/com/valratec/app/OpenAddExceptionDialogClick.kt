/*
 * Opens the add-exception dialog with empty pattern and reason fields.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

class OpenAddExceptionDialogClick(
    private val newExceptionPattern: MutableState<String>,
    private val newExceptionReason: MutableState<String>,
    private val showAddExceptionDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        newExceptionPattern.value = ""
        newExceptionReason.value = ""
        // The fields are cleared before the flag is set, so text from an earlier entry does not
        // reappear.
        showAddExceptionDialog.value = true
    }
}
