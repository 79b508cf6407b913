/*
 * Applies the rename-family dialog input: saves a non-blank name and always closes the dialog.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.utils.TokenManager

class RenameFamilyConfirmAction(
    private val tokenManager: TokenManager,
    private val newFamilyNameInput: MutableState<String>,
    private val familyName: MutableState<String>,
    private val showRenameFamilyDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Blank input such as "   " keeps the old name, but the dialog still closes.
        if (newFamilyNameInput.value.isNotBlank()) {
            familyName.value = newFamilyNameInput.value.trim()
            tokenManager.saveFamilyName(familyName.value)
        }
        showRenameFamilyDialog.value = false
    }
}
