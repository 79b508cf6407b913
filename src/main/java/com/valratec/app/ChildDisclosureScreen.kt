/*
 * A static, scrolling explanation with two ways out: continuing pushes the pairing route, and Back
 * pops this screen.
 */
package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.ui.theme.EnkrovaColors

/** What pairing turns this phone into, told to the child before the parent's code is entered. */
@Composable
fun ChildDisclosureScreen(nav: NavHostController, activity: MainActivity) {
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Before you pair this phone", style = MaterialTheme.typography.headlineSmall)
        // Three paragraphs held in one string and separated by blank lines; nothing in it is
        // computed. It states what the parent will see, so it should be kept in step with what the
        // app actually reports.
        Text(
            "Pairing links this phone to your parent's Oak Fledge account. Your parent will see " +
                "your screen time, the apps and websites you use, and safety alerts from this " +
                "phone, and can set limits and a bedtime (Roost Time).\n\n" +
                "You can always see that Oak Fledge is on: it shows a notification, and this app " +
                "lists what it can see. You can ask your parent for more time or for a private " +
                "break (a Quiet Perch) from here.\n\n" +
                "Your parent gives you a pairing code from their Oak Fledge app.",
            style = MaterialTheme.typography.bodyMedium,
        )
        // navigate pushes child_pairing on top of this screen, so going back from pairing returns
        // here.
        Button(
            onClick = { nav.navigate("child_pairing") },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
        ) { Text("I understand, continue") }
        // Pops this screen off the navigation stack and returns to whichever screen opened it.
        TextButton(onClick = { nav.popBackStack() }) { Text("Back") }
    }
}
