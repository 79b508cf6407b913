package com.valratec.app

import androidx.compose.runtime.MutableState

import kotlin.jvm.functions.Function0

/**
 * Named no-argument callback that sets the flag showing the home score info.
 */
private class OpenHomeScoreInfo(
    private val showHomeScoreInfo: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showHomeScoreInfo.value = true
    }
}
