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
internal fun ParentDashboardScreen(
    activity: MainActivity,
    onSignOut: () -> Unit,
    activityView: MutableState<ActivityView>,
    openChildTab: (ParentTab, String) -> Unit,
    goToTab: (ParentTab) -> Unit,
) = PendingScreen("parent_dashboard")
