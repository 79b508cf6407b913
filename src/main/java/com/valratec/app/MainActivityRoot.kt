package com.valratec.app

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.valratec.app.di.SessionEvents
import com.valratec.app.network.AppVersionResponse
import com.valratec.app.ui.theme.EnkrovaTheme
import com.valratec.app.ui.parent.nav.ParentBottomBar
import com.valratec.app.ui.parent.nav.ParentChildren
import com.valratec.app.ui.parent.nav.ParentTab
import kotlinx.coroutines.launch

/**
 * The application shell: a surface holding the [ParentBottomBar] and the [ParentNavHostContent],
 * plus the app-update dialog and the session-level effects.
 */
@Composable
fun MainActivityRoot(activity: MainActivity, startDestination: String) {
    EnkrovaTheme {
        Surface(color = MaterialTheme.colorScheme.background) {
            val navController = rememberNavController()
            val coroutineScope = rememberCoroutineScope()

            // `updateInfo` drives the "new version" dialog; `signInNotice` stays empty until there is
            // something to tell the parent.
            val updateInfo = remember { mutableStateOf<AppVersionResponse?>(null) }
            val signInNotice = remember { mutableStateOf("") }
            // rememberSaveable so it survives configuration changes.
            val activityView = rememberSaveable { ActivityViewInitializer() }
            // Remembered so one ParentChildren lives for the whole composition; sign-out clears it
            // rather than replacing it.
            val parentChildren = remember { ParentChildren(activity.apiService, activity) }

            val currentEntry by navController.currentBackStackEntryAsState()
            // Before the first back stack entry exists, the route is null.
            val currentTab = ParentTab.forRoute(currentEntry?.destination?.route)

            val goToTab = GoToTab(navController)

            // Opens a tab for one specific child.
            val openChildTab = OpenChildTab(parentChildren, navController)

            // Clears the notice and cached children at once, so nothing from the signed-out parent
            // is shown while the sign-out call runs. popUpTo(0) inclusive empties the whole back
            // stack, so Back cannot return to a parent screen.
            val parentSignOut: () -> Unit = {
                signInNotice.value = ""
                parentChildren.clear()
                coroutineScope.launch {
                    signOutParent(activity.apiService, activity.tokenManager, activity)
                    // Navigate only after the sign-out call has completed.
                    navController.navigate("role_selection") { popUpTo(0) { inclusive = true } }
                }
            }

            // Reacts whenever the session-expired flag from SessionEvents changes.
            val sessionExpired by SessionEvents.expired.collectAsState()
            // Receives the signInNotice state, so sessionExpiredEffect can tell the parent why.
            LaunchedEffect(sessionExpired) {
                sessionExpiredEffect(activity, parentChildren, navController, sessionExpired, signInNotice)
            }

            // Handles a request from MainActivity to open the alerts.
            LaunchedEffect(activity.openAlertsRequested) { openAlertsEffect(activity, navController) }

            // Handles a request to open a device's location; re-run whenever the back stack entry changes.
            LaunchedEffect(activity.openLocationDeviceId, currentEntry) { openLocationEffect(activity, openChildTab, currentEntry) }

            // Checks for a newer app version once on start and again whenever the app returns to the foreground.
            val checkUpdateAction = checkUpdateAction(activity, updateInfo)
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keyed on the owner, so a new lifecycle owner gets a fresh registration and the old
            // one is disposed.
            DisposableEffect(lifecycleOwner) { disposableEffectFor(lifecycleOwner, coroutineScope, checkUpdateAction) }
            // Runs once when this root enters composition, not on recomposition.
            LaunchedEffect(Unit) { checkUpdateLaunch(checkUpdateAction) }
            updateInfo.value?.let { info ->
                val appLabel = "Oak Fledge"
                // Clearing updateInfo removes the dialog; outside tap, dismiss and confirm all
                // share this lambda.
                val onDismiss = { updateInfo.value = null }
                AlertDialog(
                    onDismissRequest = onDismiss,
                    confirmButton = { UpdateConfirmButton(activity, info, onDismiss) },
                    dismissButton = { UpdateDismissButton(onDismiss) },
                    title = { UpdateTitle(appLabel, info) },
                    text = { UpdateText(appLabel, info) },
                )
            }

            Scaffold(
                // No content insets here; the top/bottom bars still apply their own safe-area padding
                // via their defaults.
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
                containerColor = MaterialTheme.colorScheme.background,
                // Only the parent's tab routes have the bar.
                bottomBar = { if (currentTab != null) ParentBottomBar(current = currentTab, onSelect = goToTab) },
            ) { innerPadding ->
                ParentNavHostContent(navController, startDestination, activity, parentSignOut, signInNotice, activityView, openChildTab, goToTab, parentChildren, innerPadding)
            }
        }
    }
}
