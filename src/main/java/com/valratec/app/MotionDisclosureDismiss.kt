/*
 * A no-argument callable that clears the shared motion flag and starts no request.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

/** Hides the motion disclosure. */
internal class MotionDisclosureDismiss(
    private val showMotionDisclosure: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Invoking it repeatedly is harmless, since it only ever writes false.
     */
    override fun invoke() {
        showMotionDisclosure.value = false
    }
}
