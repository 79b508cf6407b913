/*
 * Mutable per-map state; appliedToken starts at Int.MIN_VALUE, framed false, other fields null.
 */
package com.valratec.app.ui.parent.location

internal class MapHolder {
    var lastInputs: List<Any?>? = null

    var appliedToken: Int = Int.MIN_VALUE

    var framed: Boolean = false

    var onLongPress: ((Double, Double) -> Unit)? = null
}
