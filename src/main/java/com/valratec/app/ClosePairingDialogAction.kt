/*
 * No-argument callback that hides the pairing dialog by setting its shared flag false.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

class ClosePairingDialogAction(
    private val showPairingDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPairingDialog.value = false
    }
}
