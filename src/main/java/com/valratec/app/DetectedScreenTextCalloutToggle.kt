/*
 * Flips a shared expanded flag each time it is invoked, such as on a click.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class DetectedScreenTextCalloutToggle(
    private val isExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        isExpanded.value = !isExpanded.value
    }
}
