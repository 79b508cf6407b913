package com.valratec.app

import androidx.navigation.NavBackStackEntry
import com.valratec.app.ui.parent.nav.ParentTab

/**
 * A tapped place alert opens that child's Location tab once the graph has a destination to
 * navigate from (and not past the biometric lock), then forgets the request.
 */
suspend fun openLocationEffect(
    activity: MainActivity,
    openChildTab: (ParentTab, String) -> Unit,
    currentEntry: NavBackStackEntry?,
) {
    val deviceId = activity.openLocationDeviceId ?: return
    if (currentEntry == null || activity.tokenManager.getRole() != "parent") return
    if (currentEntry.destination.route == "parent_biometric_lock") return
    activity.openLocationDeviceId = null
    openChildTab(ParentTab.LOCATION, deviceId)
}
