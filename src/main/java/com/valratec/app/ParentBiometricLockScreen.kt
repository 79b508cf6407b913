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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.BiometricHelper

/**
 * The parent's side behind the biometric lock: the prompt opens by itself, "Unlock" asks again
 * after an error, and a parent who can't pass it may still sign out.
 */
@Composable
fun ParentBiometricLockScreen(activity: MainActivity, onSignOut: () -> Unit, nav: NavHostController) {
    val authError = remember { mutableStateOf("") }
    // The lock screen leaves the back stack, so Back from the dashboard can't return to it.
    val onUnlocked = { nav.navigate("parent_dashboard") { popUpTo("parent_biometric_lock") { inclusive = true } } }
    LaunchedEffect(Unit) {
        BiometricHelper.showBiometricPrompt(activity, onSuccess = onUnlocked, onError = BiometricAuthErrorSetter(authError))
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text("Parent Portal locked", style = MaterialTheme.typography.headlineMedium)
        if (authError.value.isNotBlank()) Text(authError.value, color = MaterialTheme.colorScheme.error)
        Button(
            onClick = {
                authError.value = ""
                BiometricHelper.showBiometricPrompt(activity, onSuccess = onUnlocked, onError = RetryBiometricAuthErrorSetter(authError))
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
        ) { Text("Unlock") }
        TextButton(onClick = onSignOut) { Text("Sign out") }
    }
}
