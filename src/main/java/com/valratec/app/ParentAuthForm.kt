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
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.ui.theme.EnkrovaColors
import kotlinx.coroutines.launch

/**
 * The e-mail and password form of the parent's sign-in and sign-up screens. [signInNotice] says
 * why the parent is here again (an expired session); [submit] runs with the form's states, which it
 * sets to show its error and to end loading.
 */
@Composable
fun ParentAuthForm(
    title: String,
    signInNotice: MutableState<String>,
    submitLabel: String,
    busyLabel: String,
    switchLabel: String,
    onSwitch: () -> Unit,
    submit: suspend (
        email: MutableState<String>,
        password: MutableState<String>,
        errorMessage: MutableState<String>,
        isLoading: MutableState<Boolean>,
    ) -> Unit,
) {
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(title, style = MaterialTheme.typography.headlineMedium)
        if (signInNotice.value.isNotBlank()) Text(signInNotice.value, color = EnkrovaColors.clay)
        OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("Email") }, singleLine = true)
        OutlinedTextField(
            password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("Password") },
            singleLine = true, visualTransformation = PasswordVisualTransformation(),
        )
        if (errorMessage.value.isNotBlank()) Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
        Button(
            onClick = {
                errorMessage.value = ""
                isLoading.value = true
                scope.launch { submit(email, password, errorMessage, isLoading) }
            },
            enabled = !isLoading.value,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
        ) { Text(if (isLoading.value) busyLabel else submitLabel) }
        TextButton(onClick = onSwitch) { Text(switchLabel) }
    }
}
