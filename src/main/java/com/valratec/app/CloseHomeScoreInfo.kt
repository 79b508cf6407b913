/*
 * Callable object that sets the shared showHomeScoreInfo state to false whenever it is invoked.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

private class CloseHomeScoreInfo(
    private val showHomeScoreInfo: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showHomeScoreInfo.value = false
    }
}
