/*
 * Keeps the code, the name, the error and the loading flag in local states. Pair hands those
 * states themselves, not their values, to pairChildDevice in a coroutine, together with
 * onPairSuccess, so that function can write the error and loading flags this screen shows.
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.ui.theme.EnkrovaColors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Takes the parent's pairing code and a name for this phone, then goes on to onboarding. */
@Composable
fun ChildPairingScreen(activity: MainActivity, nav: NavHostController) {
    val code = remember { mutableStateOf("") }
    val deviceName = remember { mutableStateOf("") }
    // Null means no error is shown.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val isLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    // Nothing before onboarding stays on the back stack: Back can't lead to role selection on a
    // paired phone.
    val onPairSuccess = { nav.navigate("onboarding") { popUpTo(0) { inclusive = true } } }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Pair this phone", style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(
            value = code.value,
            onValueChange = { code.value = it },
            label = { Text("Pairing code") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Optional: the Pair button's enabled check looks only at the code.
        OutlinedTextField(
            value = deviceName.value,
            onValueChange = { deviceName.value = it },
            label = { Text("This phone's name") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        // Shown only while the error is non-null; each new attempt clears it before the call
        // starts.
        errorMessage.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // isLoading is set before the launch, which disables the button on the next recomposition.
        // A blank code also keeps the button disabled.
        Button(
            onClick = {
                isLoading.value = true
                errorMessage.value = null
                // On the main thread whatever dispatcher hosts the screen, since success navigates.
                scope.launch(Dispatchers.Main) {
                    // This screen never resets isLoading itself. Only pairChildDevice, which
                    // receives the state, can turn the button back on.
                    pairChildDevice(
                        activity.apiService, activity.tokenManager, onPairSuccess,
                        code, deviceName, errorMessage, isLoading,
                    )
                }
            },
            enabled = !isLoading.value && code.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
        ) { Text(if (isLoading.value) "Pairing…" else "Pair") }
    }
}
