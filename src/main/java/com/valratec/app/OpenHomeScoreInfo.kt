/*
 * Callable object that sets showHomeScoreInfo to true each time it is invoked.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

private class OpenHomeScoreInfo(
    private val showHomeScoreInfo: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showHomeScoreInfo.value = true
    }
}
