/*
 * When invoked, sets `relationship` to the fixed `option`, which makes it usable as a no-argument
 * click callback.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

// Selects the given relationship option.
internal class RelationshipOptionSelector(
    private val option: String,
    private val relationship: MutableState<String>,
) : () -> Unit {
    override operator fun invoke() {
        relationship.value = option
    }
}
