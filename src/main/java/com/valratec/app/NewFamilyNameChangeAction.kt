/*
 * Single-argument callback that stores each edited text in the family-name input state.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

class NewFamilyNameChangeAction(
    private val newFamilyNameInput: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(text: String) {
        newFamilyNameInput.value = text
    }
}
