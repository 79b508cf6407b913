/*
 * A no-argument callback that does nothing when it is invoked.
 */
package com.valratec.app

object NoOpParentGoalsAction : () -> Unit {
    override fun invoke() {}
}
