/*
 * Shows a one-time welcome after a parent account is created, with a single Continue button that
 * moves on to the dashboard.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.ui.theme.EnkrovaColors

/** The first screen after registering: it greets the new parent and leads on to the dashboard. */
@Composable
fun ParentWizardScreen(nav: NavHostController) {
    // spacedBy with CenterVertically both spaces the three items and centres them as a group on
    // the screen.
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Welcome to Oak Fledge", style = MaterialTheme.typography.headlineMedium)
        Text(
            "Your parent account is ready. Add your child's phone from the dashboard.",
            textAlign = TextAlign.Center,
        )
        // Popping parent_wizard inclusively removes the welcome, so Back from the dashboard does
        // not return to it; registration already cleared everything before the welcome, so the
        // dashboard becomes the only entry.
        Button(
            onClick = { nav.navigate("parent_dashboard") { popUpTo("parent_wizard") { inclusive = true } } },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
        ) { Text("Continue") }
    }
}
