/*
 * Called with no arguments, it only writes false to the shared flag and requests no notification
 * access.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

/** Hides the notification-listener disclosure. */
internal class NotificationDisclosureDismiss(
    private val showNotificationDisclosure: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showNotificationDisclosure.value = false
    }
}
