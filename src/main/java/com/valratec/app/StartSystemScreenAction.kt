package com.valratec.app

import android.content.Context
import android.content.Intent

/** Opens one of Android's own screens (a settings page, the device-admin request). */
internal class StartSystemScreenAction(
    private val context: Context,
    private val intent: Intent,
) : () -> Unit {
    override fun invoke() {
        // Some phones leave out a settings page; the step then simply stays undone.
        try {
            context.startActivity(intent)
        } catch (_: Exception) {}
    }
}
