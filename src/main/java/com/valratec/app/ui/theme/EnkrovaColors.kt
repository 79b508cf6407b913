package com.valratec.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each value is ARGB; the leading FF makes every base color fully opaque.
 */
object EnkrovaColors {
    // Neutrals
    val Ink       = Color(0xFF1C2530)
    val Ink2      = Color(0xFF263240)
    val InkCard   = Color(0xFF202A36)
    val InkDeep   = Color(0xFF141A22)
    val Slate     = Color(0xFF5B6572)
    val Sand      = Color(0xFFE4DCCF)
    val Stone     = Color(0xFFF5F1EA)
    val Linen     = Color(0xFFFAF7F2)
    val White     = Color(0xFFFFFFFF)

    // Clay
    val Clay       = Color(0xFFB8573A)
    val ClayStart  = Color(0xFFA54A2F)
    val ClayEnd    = Color(0xFFCF7556)
    val ClayDeep   = Color(0xFF96432A)
    val ClayLight  = Color(0xFFE09A7E)

    // Sage
    val Sage      = Color(0xFF6E8B74)
    val SageDeep  = Color(0xFF56705C)
    val SageLight = Color(0xFFC9D6CB)

    // Status
    val Good     = Color(0xFF3A7552)
    val GoodStart = Color(0xFF316446)
    val GoodEnd   = Color(0xFF5E9C76)
    val Caution  = Color(0xFFD69A2D)
    val Alert    = Color(0xFFC42D40)

    // Glows
    val GlowClay  = Clay.copy(alpha = 0.18f)
    val GlowSage  = Sage.copy(alpha = 0.22f)
    val GlowGood  = Good.copy(alpha = 0.18f)
    val GlowAlert = Alert.copy(alpha = 0.18f)

    // Card borders
    val CardBorder     = Color(0xFFE6DED1)
    val CardBorderDark = Color(0xFF2E3946)
}
