package com.valratec.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.background
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight

/**
 * An app's icon: the apps are on the child's phone, not this one, so it is the app's initial on
 * its category's colours. [packageName] and [iconUrl] are what the caller knows of the app; no
 * image is fetched.
 */
@Composable
fun AppIconView(
    packageName: String,
    appName: String,
    category: String,
    iconUrl: String? = null,
    modifier: Modifier = Modifier,
) {
    val style = AppMetadataResolver.getCategoryStyle(AppMetadataResolver.resolveCategory(packageName, category))
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(28))
            .background(Brush.linearGradient(listOf(style.start, style.end))),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            appName.trim().take(1).uppercase().ifEmpty { "?" },
            color = style.ink,
            fontWeight = FontWeight.Bold,
        )
    }
}
