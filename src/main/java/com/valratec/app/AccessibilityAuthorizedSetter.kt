/*
 * Adapts a Compose MutableState<Boolean> into a plain (Boolean) -> Unit callback that stores
 * whatever value it receives.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

// Update the consent dialog's accessibility-authorized state.
private class AccessibilityAuthorizedSetter(
    private val accessibilityAuthorized: MutableState<Boolean>
) : (Boolean) -> Unit {
    /**
     * No filtering or comparison happens here, so the most recent call always determines the
     * stored value.
     */
    override fun invoke(authorized: Boolean) { accessibilityAuthorized.value = authorized }
}
