/*
 * Declares a single NavHost graph that maps string routes to every role, parent and child screen,
 * and gives each screen the activity and navigation controller it needs. The caller owns the
 * shared state holders (sign-in notice, activity view, parent children) and the tab callbacks. The
 * same instances go to several destinations, so those screens share state. Four per-device routes
 * declare deviceId and deviceName as string path arguments, so a navigation call must fill both
 * segments for the route to match.
 */
package com.valratec.app

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument

import com.valratec.app.ui.parent.ParentCodeScreen
import com.valratec.app.ui.parent.nav.ActivityView
import com.valratec.app.ui.parent.nav.ParentChildren
import com.valratec.app.ui.parent.nav.ParentTab

/** Scaffold content hosting every app destination (role selection, parent flow, child flow). */
@Composable
internal fun ParentNavHostContent(
    navController: NavHostController,
    startDestination: String,
    activity: MainActivity,
    onSignOut: () -> Unit,
    signInNotice: MutableState<String>,
    activityView: MutableState<ActivityView>,
    openChildTab: (ParentTab, String) -> Unit,
    goToTab: (ParentTab) -> Unit,
    parentChildren: ParentChildren,
    innerPadding: PaddingValues,
) {
        // startDestination must match one of the routes registered below, so the role, parent or
        // child flow can open first from the same graph.
        NavHost(
            navController = navController,
            startDestination = startDestination,
            // Only the scaffold's bottom padding is applied.
            modifier = Modifier.padding(bottom = innerPadding.calculateBottomPadding())
        ) {
            // Receives navController instead of a callback, so this screen moves on to the next
            // flow by itself.
            composable("role_selection") {
                RoleSelectionScreen(activity, navController)
            }
            composable("parent_biometric_lock") {
                // Shares the onSignOut callback with the dashboard and settings routes, so every
                // sign-out goes through one handler.
                ParentBiometricLockScreen(activity, onSignOut, navController)
            }
            composable("parent_login") {
                // Login and register get the same signInNotice state. The arguments are
                // positional, and register takes them in a different order.
                ParentLoginScreen(activity, signInNotice, navController)
            }
            composable("parent_register") {
                ParentRegisterScreen(activity, navController, signInNotice)
            }
            composable("parent_wizard") {
                // This screen gets only the controller, so it can reach other routes only by
                // navigating.
                ParentWizardScreen(navController)
            }
            composable("parent_dashboard") {
                // This is the only route that gets openChildTab. Its activityView is the same
                // state that ActivityTabScreen receives, so a chosen view carries over between
                // them.
                ParentDashboardScreen(activity, onSignOut, activityView, openChildTab, goToTab, navController)
            }
            // Cross-child tab hubs; `goToTab` lets them navigate between tabs.
            composable(ParentTab.LOCATION.route) {
                // The hubs read the same parentChildren instance that the caller's openChildTab
                // selects into, so a child picked on the dashboard is visible here.
                LocationTabScreen(parentChildren, goToTab, activity)
            }
            composable(ParentTab.ACTIVITY.route) {
                ActivityTabScreen(parentChildren, goToTab, activityView, activity)
            }
            composable(ParentTab.LIMITS.route) {
                // Limits is the only hub that also gets navController, for navigation beyond the
                // tabs.
                LimitsTabScreen(parentChildren, goToTab, activity, navController)
            }
            composable(
                "parent_web/{deviceId}/{deviceName}",
                arguments = listOf(
                    navArgument("deviceId") { type = NavType.StringType },
                    navArgument("deviceName") { type = NavType.StringType }
                )
            ) {
                // The deviceId and deviceName arguments are not passed in here; the screen
                // receives only the activity and the controller.
                ParentWebScreen(activity, navController)
            }
            composable("parent_settings") {
                ParentSettingsScreen(activity, goToTab, onSignOut, navController)
            }
            composable(
                "parent_code/{deviceId}/{deviceName}",
                arguments = listOf(
                    navArgument("deviceId") { type = NavType.StringType },
                    navArgument("deviceName") { type = NavType.StringType }
                )
            ) {
                // The arguments are read from the back-stack entry, and orEmpty turns a missing
                // one into an empty string. For example, navigating to parent_code/abc/Tablet
                // gives deviceId abc and deviceName Tablet. The closing lambda pops back to the
                // previous screen.
                ParentCodeScreen(
                    it.arguments?.getString("deviceId").orEmpty(),
                    it.arguments?.getString("deviceName").orEmpty(),
                    activity.apiService,
                ) { navController.popBackStack() }
            }
            composable(
                "parent_analytics/{deviceId}/{deviceName}",
                arguments = listOf(
                    navArgument("deviceId") { type = NavType.StringType },
                    navArgument("deviceName") { type = NavType.StringType }
                )
            ) {
                // As with the web route, the path arguments stay in the back-stack entry and are
                // not passed in.
                ParentAnalyticsScreen(activity, navController)
            }
            composable(
                "parent_goals/{deviceId}/{deviceName}",
                arguments = listOf(
                    navArgument("deviceId") { type = NavType.StringType },
                    navArgument("deviceName") { type = NavType.StringType }
                )
            ) {
                ParentGoalsScreen(activity, navController)
            }
            composable("child_disclosure") {
                // The child-side destinations start here. None of them receive the parent state
                // holders or the tab callbacks.
                ChildDisclosureScreen(navController, activity)
            }
            composable("child_pairing") {
                ChildPairingScreen(activity, navController)
            }
            composable("onboarding") {
                OnboardingScreen(activity, navController)
            }
            composable("child_dashboard") {
                // The child dashboard gets only the activity and the controller, like the other
                // child routes.
                ChildDashboardScreen(activity, navController)
            }
        }
}
