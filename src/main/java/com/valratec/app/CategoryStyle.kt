package com.valratec.app

import androidx.compose.ui.graphics.Color

/**
 * How an app category is drawn: its display name and badge, a gradient from [start] to [end], and
 * [ink] for text on it. The pill's fill and border are derived from the gradient's ends.
 */
data class CategoryStyle(
    val display: String,
    val badge: String,
    val start: Color,
    val end: Color,
    val ink: Color,
) {
    val containerColor: Color get() = start.copy(alpha = 0.35f)
    val borderColor: Color get() = end.copy(alpha = 0.45f)
}
