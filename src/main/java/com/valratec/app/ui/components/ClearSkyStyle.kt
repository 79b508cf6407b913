package com.valratec.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.valratec.app.ui.theme.EnkrovaColors

/**
 * Visual style (background, border, accent color, and labels) of the
 * Clear Sky card.
 */
internal data class ClearSkyStyle(
    val bg: Color,
    val border: Color,
    val accent: Color,
    val title: String,
    val subtitle: String
)

/** A check mark on the clear style, a warning sign on the notice style. */
internal fun clearSkyIcon(style: ClearSkyStyle): ImageVector =
    if (style.accent == EnkrovaColors.good) Icons.Filled.CheckCircle else Icons.Filled.Warning

/** The short word in the title's pill. */
internal fun clearSkyPill(clearSky: Boolean, style: ClearSkyStyle): String =
    if (clearSky) "All clear" else "Needs a look"
