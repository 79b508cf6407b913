/*
 * Closes the server dialog by setting its shared visibility flag to false.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class HideServerDialogAction(
    private val showServerDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showServerDialog.value = false
    }
}
