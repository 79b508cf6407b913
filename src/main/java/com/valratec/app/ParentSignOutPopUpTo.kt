package com.valratec.app

import androidx.navigation.NavOptionsBuilder

// Navigation options used after parent sign-out: pop the whole back stack so Back
// can't return to earlier routes.
internal object ParentSignOutPopUpTo : (NavOptionsBuilder) -> Unit {
    /**
     * As an object, this one instance is shared by every sign-out navigation.
     */
    override fun invoke(options: NavOptionsBuilder) { options.popUpTo(0) }
}
