package com.valratec.app

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

/** A numbered section title in the parent consent dialog. */
@Composable
fun ConsentSectionHeader(number: Int, title: String) {
    Text("$number. $title", style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
}
