package com.valratec.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

/** A new parent account; [signInNotice] is the same notice the sign-in screen shows. */
@Composable
fun ParentRegisterScreen(activity: MainActivity, nav: NavHostController, signInNotice: MutableState<String>) {
    // Nothing before the wizard stays on the back stack once the account exists.
    val onRegisterSuccess = { nav.navigate("parent_wizard") { popUpTo(0) { inclusive = true } } }
    ParentAuthForm(
        "Create a parent account", signInNotice, "Create account", "Creating…",
        "Already have an account? Sign in", { nav.navigate("parent_login") },
    ) { email, password, errorMessage, isLoading ->
        ParentRegisterSubmit(activity.apiService, activity.tokenManager, activity, onRegisterSuccess, email, password, errorMessage, isLoading).run()
    }
}
