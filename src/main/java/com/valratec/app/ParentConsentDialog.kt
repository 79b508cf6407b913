package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The consent a parent signs before getting a pairing code: supervision and AI screening, each
 * with its box, the signer's name and relationship, and the full agreement to read. Signing needs
 * a name and both boxes, as the sections say adding a phone requires them.
 */
@Composable
fun ParentConsentDialog(
    showParentConsentDialog: MutableState<Boolean>,
    isGeneratingCode: MutableState<Boolean>,
    onSignAndGenerate: (String, String, Boolean, Boolean) -> Unit,
    error: String,
) {
    val signerName = remember { mutableStateOf("") }
    val relationship = remember { mutableStateOf("Parent") }
    val accessibilityAuthorized = remember { mutableStateOf(false) }
    val geminiAiOptIn = remember { mutableStateOf(false) }
    val showFullEulaDialog = remember { mutableStateOf(false) }
    val bodyStyle = MaterialTheme.typography.bodySmall
    Dialog(
        onDismissRequest = { showParentConsentDialog.value = false },
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Surface(Modifier.fillMaxSize().padding(12.dp), shape = RoundedCornerShape(24.dp)) {
            Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
                Text("Parent consent", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                // The sections are called as members: Compose can't run them passed as the card's lambda.
                Card { SupervisionConsentContent(bodyStyle, accessibilityAuthorized).invoke(this) }
                Card { AiScreeningConsentContent(bodyStyle, geminiAiOptIn).invoke(this) }
                OutlinedTextField(
                    value = signerName.value,
                    onValueChange = SignerNameUpdater(signerName),
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Your full name") },
                    singleLine = true,
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    listOf("Parent", "Legal guardian").forEach { option ->
                        FilterChip(
                            selected = relationship.value == option,
                            onClick = RelationshipOptionSelector(option, relationship),
                            label = { Text(option) },
                        )
                    }
                }
                TextButton(onClick = showFullEulaDialogAction(showFullEulaDialog)) { Text("Read the full agreement (EULA)") }
                if (error.isNotEmpty()) Text(error, color = MaterialTheme.colorScheme.error)
                Button(
                    onClick = ParentConsentSignAction(onSignAndGenerate, signerName, relationship, accessibilityAuthorized, geminiAiOptIn),
                    modifier = Modifier.fillMaxWidth(),
                    enabled = signerName.value.isNotBlank() && accessibilityAuthorized.value && geminiAiOptIn.value && !isGeneratingCode.value,
                    shape = RoundedCornerShape(999.dp),
                ) { ParentConsentButtonContent(isGeneratingCode.value) }
                TextButton(onClick = { showParentConsentDialog.value = false }, modifier = Modifier.fillMaxWidth()) { Text("Cancel") }
            }
        }
    }
    if (showFullEulaDialog.value) {
        Dialog(
            onDismissRequest = { showFullEulaDialog.value = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Surface(Modifier.fillMaxSize()) { FullEulaViewerContent(onDismiss = { showFullEulaDialog.value = false }) }
        }
    }
}
