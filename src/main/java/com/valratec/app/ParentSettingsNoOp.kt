/*
 * A two-string callback that ignores both arguments and does nothing.
 */
package com.valratec.app

internal object ParentSettingsNoOp : (String, String) -> Unit {
    override fun invoke(first: String, second: String) {}
}
