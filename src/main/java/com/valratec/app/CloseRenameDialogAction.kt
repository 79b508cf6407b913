/*
 * No-argument callback that hides the rename-family dialog by setting its shared flag false.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

class CloseRenameDialogAction(
    private val showRenameFamilyDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showRenameFamilyDialog.value = false
    }
}
