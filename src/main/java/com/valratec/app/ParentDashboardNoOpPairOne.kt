package com.valratec.app

/**
 * Two-string callback that does nothing when invoked.
 */
object ParentDashboardNoOpPairOne : (String, String) -> Unit {
    override fun invoke(first: String, second: String) {}
}
