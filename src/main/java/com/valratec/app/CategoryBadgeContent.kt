package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The text of an app's category pill: the category's short name, in its style's colour. */
@Composable
fun CategoryBadgeContent(style: CategoryStyle, category: String) {
    Text(
        text = style.display.ifEmpty { category },
        modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        color = style.end,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
    )
}
