package com.valratec.app

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function0

/**
 * Named no-argument callback that clears the flag, hiding the home score info.
 */
private class CloseHomeScoreInfo(
    private val showHomeScoreInfo: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showHomeScoreInfo.value = false
    }
}
