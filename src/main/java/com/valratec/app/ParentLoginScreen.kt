package com.valratec.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/** The parent signs in; [signInNotice] tells them why they are here again (an expired session). */
@Composable
fun ParentLoginScreen(activity: MainActivity, signInNotice: MutableState<String>, nav: NavHostController) {
    // Nothing before the dashboard stays on the back stack once signed in.
    val onLoginSuccess = { nav.navigate("parent_dashboard") { popUpTo(0) { inclusive = true } } }
    ParentAuthForm(
        "Parent sign in", signInNotice, "Sign in", "Signing in…",
        "New here? Create a parent account", { nav.navigate("parent_register") },
    ) { email, password, errorMessage, isLoading ->
        ParentLoginSubmit(activity.apiService, activity.tokenManager, activity, onLoginSuccess, email, password, errorMessage, isLoading).run()
    }
}
