/*
 * Builds a toggle callback that updates the switch state and then persists the choice through
 * TokenManager.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.utils.TokenManager

fun biometricLockToggle(
    tokenManager: TokenManager,
    isBiometricLockEnabled: MutableState<Boolean>
): (Boolean) -> Unit {
    return { enabled ->
        isBiometricLockEnabled.value = enabled
        tokenManager.setBiometricLockEnabled(enabled)
    }
}
