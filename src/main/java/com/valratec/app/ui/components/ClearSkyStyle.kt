package com.valratec.app.ui.components

import androidx.compose.ui.graphics.Color

/**
 * Visual style (background, border, accent color, and labels) of the
 * Clear Sky card.
 */
private data class ClearSkyStyle(
    val bg: Color,
    val border: Color,
    val accent: Color,
    val title: String,
    val subtitle: String
)
