package com.valratec.app

import androidx.navigation.NavHostController
import com.valratec.app.ui.parent.nav.ParentTab
import com.valratec.app.ui.parent.nav.navigateToParentTab
import kotlinx.coroutines.flow.first

/**
 * A tapped alert notification opens Home, where the alerts are; the dashboard scrolls to them and
 * clears [MainActivity.openAlertsRequested]. Only a signed-in parent is taken there, and not past
 * the biometric lock: unlocking opens Home anyway.
 */
suspend fun openAlertsEffect(activity: MainActivity, navController: NavHostController) {
    if (!activity.openAlertsRequested || activity.tokenManager.getRole() != "parent") return
    // On a cold start the graph is set after this effect starts: wait for its first destination.
    if (navController.currentBackStackEntryFlow.first().destination.route == "parent_biometric_lock") return
    navController.navigateToParentTab(ParentTab.HOME)
}
