/*
 * Moves from the pairing dialog to the parent-consent dialog by flipping both shared flags,
 * pairing off first.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

class OpenParentConsentAction(
    private val showPairingDialog: MutableState<Boolean>,
    private val showParentConsentDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showPairingDialog.value = false
        showParentConsentDialog.value = true
    }
}
