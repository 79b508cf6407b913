/*
 * Central palette of fixed ARGB colours for the theme, grouped as neutrals, clay and sage accents,
 * status colours, translucent glows and card borders. Every value is fully opaque except the
 * glows.
 */
package com.valratec.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Members are plain vals on a singleton object, created once on first access.
 */
object EnkrovaColors {
    // Neutrals
    val ink       = Color(0xFF1C2530)
    val ink2      = Color(0xFF263240)
    val inkCard   = Color(0xFF202A36)
    val inkDeep   = Color(0xFF141A22)
    val slate     = Color(0xFF5B6572)
    val sand      = Color(0xFFE4DCCF)
    val stone     = Color(0xFFF5F1EA)
    val linen     = Color(0xFFFAF7F2)
    val white     = Color(0xFFFFFFFF)

    // Clay
    val clay       = Color(0xFFB8573A)
    val clayStart  = Color(0xFFA54A2F)
    val clayEnd    = Color(0xFFCF7556)
    val clayDeep   = Color(0xFF96432A)
    val clayLight  = Color(0xFFE09A7E)

    // Sage
    val sage      = Color(0xFF6E8B74)
    val sageDeep  = Color(0xFF56705C)
    val sageLight = Color(0xFFC9D6CB)

    // Status
    val good     = Color(0xFF3A7552)
    val goodStart = Color(0xFF316446)
    val goodEnd   = Color(0xFF5E9C76)
    val caution  = Color(0xFFD69A2D)
    val alert    = Color(0xFFC42D40)
    // Darker shades for status text on a pale tint of its own colour.
    val goodText  = Color(0xFF2B5A3E)
    val alertText = Color(0xFF9E2233)

    // Glows
    val glowClay  = clay.copy(alpha = 0.18f)
    val glowSage  = sage.copy(alpha = 0.22f)
    val glowGood  = good.copy(alpha = 0.18f)
    val glowAlert = alert.copy(alpha = 0.18f)

    // Card borders
    val cardBorder     = Color(0xFFE6DED1)
    /**
     * Darker border variant, close in tone to the ink neutrals.
     */
    val cardBorderDark = Color(0xFF2E3946)
}
