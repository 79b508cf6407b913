/*
 * Stores each edited focus reason string into the shared customReason state, replacing it.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class FocusCustomReasonChanged(
    private val customReason: MutableState<String>
) : (String) -> Unit {
    override fun invoke(reason: String) {
        customReason.value = reason
    }
}
