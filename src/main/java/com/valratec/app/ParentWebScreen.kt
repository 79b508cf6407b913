package com.valratec.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import com.valratec.app.ui.ParentWebActivityScreen

/** The `parent_web/{deviceId}/{deviceName}` route: one child's web activity, with a back button. */
@Composable
fun ParentWebScreen(activity: MainActivity, nav: NavHostController) {
    // The entry is read once: while leaving, the current entry is already the screen underneath.
    val args = remember { nav.currentBackStackEntry?.arguments }
    ParentWebActivityScreen(
        args?.getString("deviceId").orEmpty(),
        args?.getString("deviceName").orEmpty(),
        activity.apiService,
        { nav.popBackStack() },
    )
}
