package com.valratec.app

import androidx.compose.runtime.MutableState

/** Hides the motion disclosure, then requests motion safety. */
internal class MotionDisclosureConfirm(
    private val onRequestMotionSafety: () -> Unit,
    private val showMotionDisclosure: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Hidden first, so the disclosure stays closed even if the request throws.
        showMotionDisclosure.value = false
        onRequestMotionSafety()
    }
}
