package com.valratec.app

import androidx.compose.runtime.MutableState

// Stores the signer name the parent types.
internal class SignerNameUpdater(
    private val signerName: MutableState<String>,
) : (String) -> Unit {
    /**
     * Each keystroke replaces the whole name, and empty input stores an empty string.
     */
    override operator fun invoke(name: String) {
        signerName.value = name
    }
}
