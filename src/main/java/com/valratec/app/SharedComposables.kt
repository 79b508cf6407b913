package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.valratec.app.ui.theme.EnkrovaColors

// Shared composable lambda instances for MainActivity's screens: contents that capture nothing,
// so one instance serves every call.
object SharedComposables {
    /** The remove button of an app-limit row. */
    val removeLimitIcon: @Composable () -> Unit = {
        Icon(Icons.Outlined.Delete, contentDescription = "Remove limit")
    }

    /** The label of the bedtime start field. */
    val bedtimeStartLabel: @Composable () -> Unit = { Text("Starts (HH:mm)") }

    /** The label of the bedtime end field. */
    val bedtimeEndLabel: @Composable () -> Unit = { Text("Ends (HH:mm)") }

    /** The pill on "The Hollow" row: those apps are never checked. */
    val alwaysPrivatePill: @Composable () -> Unit = {
        Text(
            "Always private",
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            color = EnkrovaColors.clay,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
