package com.valratec.app

import androidx.compose.runtime.MutableState

// Store the error reported by the biometric prompt.
internal class RetryBiometricAuthErrorSetter(
    private val authError: MutableState<String>
) : (String) -> Unit {
    /**
     * Each call overwrites the previous error with the prompt's text.
     */
    override fun invoke(err: String) { authError.value = err }
}
