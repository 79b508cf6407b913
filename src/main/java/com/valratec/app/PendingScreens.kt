package com.valratec.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.valratec.app.ui.parent.nav.ActivityView
import com.valratec.app.ui.parent.nav.ParentChildren
import com.valratec.app.ui.parent.nav.ParentTab

// Routes whose screens are not written yet show their route name. Each screen's issue replaces
// its placeholder here with the real screen in its own file.

@Composable
private fun PendingScreen(route: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(route) }
}

@Composable
fun ParentBiometricLockScreen(activity: MainActivity, onSignOut: () -> Unit, nav: NavHostController) = PendingScreen("parent_biometric_lock")

@Composable
fun ParentLoginScreen(activity: MainActivity, signInNotice: MutableState<String>, nav: NavHostController) = PendingScreen("parent_login")

@Composable
fun ParentRegisterScreen(activity: MainActivity, nav: NavHostController, signInNotice: MutableState<String>) = PendingScreen("parent_register")

@Composable
fun ParentWizardScreen(nav: NavHostController) = PendingScreen("parent_wizard")

@Composable
internal fun LocationTabScreen(parentChildren: ParentChildren, goToTab: (ParentTab) -> Unit, activity: MainActivity) = PendingScreen("parent_location")

@Composable
internal fun ActivityTabScreen(
    parentChildren: ParentChildren,
    goToTab: (ParentTab) -> Unit,
    activityView: MutableState<ActivityView>,
    activity: MainActivity,
) = PendingScreen("parent_activity")

@Composable
internal fun LimitsTabScreen(parentChildren: ParentChildren, goToTab: (ParentTab) -> Unit, activity: MainActivity, nav: NavHostController) = PendingScreen("parent_limits")

@Composable
fun ParentWebScreen(activity: MainActivity, nav: NavHostController) = PendingScreen("parent_web")

@Composable
fun ParentSettingsScreen(activity: MainActivity, goToTab: (ParentTab) -> Unit, onSignOut: () -> Unit, nav: NavHostController) = PendingScreen("parent_settings")

@Composable
fun ParentCodeScreen(activity: MainActivity, nav: NavHostController) = PendingScreen("parent_code")

@Composable
fun ParentAnalyticsScreen(activity: MainActivity, nav: NavHostController) = PendingScreen("parent_analytics")

@Composable
fun ParentGoalsScreen(activity: MainActivity, nav: NavHostController) = PendingScreen("parent_goals")

@Composable
fun ChildDisclosureScreen(nav: NavHostController, activity: MainActivity) = PendingScreen("child_disclosure")

@Composable
fun ChildPairingScreen(activity: MainActivity, nav: NavHostController) = PendingScreen("child_pairing")

@Composable
fun OnboardingScreen(activity: MainActivity, nav: NavHostController) = PendingScreen("onboarding")

@Composable
fun ChildDashboardScreen(activity: MainActivity, nav: NavHostController) = PendingScreen("child_dashboard")
