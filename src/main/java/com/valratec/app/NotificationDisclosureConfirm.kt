package com.valratec.app

import androidx.compose.runtime.MutableState

/** Hides the notification-listener disclosure, then requests notification listener access. */
internal class NotificationDisclosureConfirm(
    private val onRequestNotificationListener: () -> Unit,
    private val showNotificationDisclosure: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // The state is cleared before the request runs, so the disclosure stays hidden even if the
        // request throws.
        showNotificationDisclosure.value = false
        onRequestNotificationListener()
    }
}
