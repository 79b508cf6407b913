/*
 * Passes `onChange` a new list that drops every entry matching `app`'s package name, leaving
 * `apps` itself unchanged.
 */
package com.valratec.app.ui.parent

import com.valratec.app.network.AllowedApp

private class RemoveAppAction(
    private val onChange: (List<AllowedApp>) -> Unit,
    private val apps: List<AllowedApp>,
    private val app: AllowedApp,
) : () -> Unit {
    override fun invoke() {
        onChange(apps.filterNot { it.package_name == app.package_name })
    }
}
