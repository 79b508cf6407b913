package com.valratec.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** The pairing card before a code exists: what adding a phone takes, and the way to the consent. */
@Composable
fun ColumnScope.ParentDashboardConsentContent(
    showParentConsentDialog: MutableState<Boolean>,
    isGeneratingCode: MutableState<Boolean>,
) {
    Column(Modifier.padding(20.dp)) {
        Text("Add a child's phone", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(6.dp))
        Text(
            "Read and sign the parent consent, then enter the pairing code you get on your child's phone.",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(14.dp))
        Button(
            onClick = { showParentConsentDialog.value = true },
            enabled = !isGeneratingCode.value,
            shape = RoundedCornerShape(999.dp),
        ) { Text("Get a pairing code") }
    }
}
