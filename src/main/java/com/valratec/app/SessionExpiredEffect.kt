package com.valratec.app

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController
import com.valratec.app.di.SessionEvents
import com.valratec.app.ui.parent.nav.ParentChildren
import kotlinx.coroutines.flow.first

/**
 * When the server refuses the saved token, the session ends here: the token goes, the parent is
 * told why on the sign-in screen (a child's phone goes back to role selection to pair again).
 */
internal suspend fun sessionExpiredEffect(
    activity: MainActivity,
    parentChildren: ParentChildren,
    navController: NavHostController,
    sessionExpired: Boolean,
    signInNotice: MutableState<String>,
) {
    if (!sessionExpired) return
    val wasParent = activity.tokenManager.getRole() != "child"
    activity.tokenManager.clearSession()
    parentChildren.clear()
    // Raised before the app opened (by the service), it is seen before the graph is set: wait for it.
    navController.currentBackStackEntryFlow.first()
    if (wasParent) signInNotice.value = "Your sign-in expired. Please sign in again."
    navController.navigate(if (wasParent) "parent_login" else "role_selection") {
        popUpTo(0) { inclusive = true }
    }
    SessionEvents.reset()
}
