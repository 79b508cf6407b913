package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AllowedApp

/**
 * Stores the parent's always-allowed app selection and marks the selection as changed.
 */
internal class AlwaysAllowedSelected(
    private val alwaysAllowedState: MutableState<List<AllowedApp>>,
    private val alwaysAllowedChangedState: MutableState<Boolean>,
) : (List<AllowedApp>) -> Unit {
    /**
     * Called with the new selection list. The list is stored first, then the changed flag is set
     * to true, even if the list equals the previous one.
     */
    override fun invoke(apps: List<AllowedApp>) {
        this.alwaysAllowedState.value = apps
        this.alwaysAllowedChangedState.value = true
    }
}
