/*
 * Adds each drag delta to the shared dragX offset, so an offset of 40 with a delta of -15 becomes
 * 25.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class StatusNoticeDragUpdate(private val dragX: MutableState<Float>) : (Float) -> Unit {

    override fun invoke(delta: Float) {
        dragX.value = dragX.value + delta
    }
}
