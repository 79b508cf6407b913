/*
 * Collects the consent form state and passes it to onSignAndGenerate when invoked.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

class ParentConsentSignAction(
    private val onSignAndGenerate: (String, String, Boolean, Boolean) -> Unit,
    private val signerName: MutableState<String>,
    private val relationship: MutableState<String>,
    private val accessibilityAuthorized: MutableState<Boolean>,
    private val geminiAiOptIn: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Only the signer name is trimmed; the relationship and both flags are passed as stored,
        // in the callback's parameter order.
        onSignAndGenerate(
            signerName.value.trim(),
            relationship.value,
            accessibilityAuthorized.value,
            geminiAiOptIn.value,
        )
    }
}
