@file:OptIn(ExperimentalTextApi::class)

package com.valratec.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.ExperimentalTextApi
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontVariation
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.valratec.app.R

/**
 * Fraunces serif, loaded from android resources.
 *
 * The variable font (`fraunces_variable`) is bundled as a font resource.
 * Each `Font` instance fixes a single weight (FontWeight.W600, etc.) so Compose's
 * weight-matching picks the right glyph weights during rendering.
 *
 * The variation settings pin SOFT=50 and WONK=0 (off) for every weight.
 */
val Fraunces = FontFamily(
    Font(R.font.fraunces_variable, FontWeight.W400,
        variationSettings = FontVariation.Settings(
            FontVariation.weight(400),
            FontVariation.Setting("SOFT", 50f),
            FontVariation.Setting("WONK", 0f)
        )),
    Font(R.font.fraunces_variable, FontWeight.W500,
        variationSettings = FontVariation.Settings(
            FontVariation.weight(500),
            FontVariation.Setting("SOFT", 50f),
            FontVariation.Setting("WONK", 0f)
        )),
    Font(R.font.fraunces_variable, FontWeight.W600,
        variationSettings = FontVariation.Settings(
            FontVariation.weight(600),
            FontVariation.Setting("SOFT", 50f),
            FontVariation.Setting("WONK", 0f)
        )),
    Font(R.font.fraunces_variable, FontWeight.W700,
        variationSettings = FontVariation.Settings(
            FontVariation.weight(700),
            FontVariation.Setting("SOFT", 50f),
            FontVariation.Setting("WONK", 0f)
        )),
    Font(R.font.fraunces_variable, FontWeight.W800,
        variationSettings = FontVariation.Settings(
            FontVariation.weight(800),
            FontVariation.Setting("SOFT", 50f),
            FontVariation.Setting("WONK", 0f)
        )),
    Font(R.font.fraunces_variable, FontWeight.W900,
        variationSettings = FontVariation.Settings(
            FontVariation.weight(900),
            FontVariation.Setting("SOFT", 50f),
            FontVariation.Setting("WONK", 0f)
        )),
)

/**
 * Atkinson Hyperlegible — optimized for low-vision readability.
 * Used for UI body text, labels, and smaller titles.
 */
val Atkinson = FontFamily(
    Font(R.font.atkinson_regular, FontWeight.W400),
    Font(R.font.atkinson_regular, FontWeight.W500),
    Font(R.font.atkinson_bold, FontWeight.W600),
    Font(R.font.atkinson_bold, FontWeight.W700),
    Font(R.font.atkinson_bold, FontWeight.W800),
    Font(R.font.atkinson_bold, FontWeight.W900),
    Font(R.font.atkinson_italic, FontWeight.W400, FontStyle.Italic),
)

// ── Material 3 typography roles wired to Fraunces + Atkinson ──
//
// Display + headline + title-large roles use Fraunces. Body, labels, and
// medium/small titles use Atkinson Hyperlegible. Line heights are set on body roles.
// Role weights:
//   • headings → 600 (Fraunces)
//   • medium/small titles → 700 (Atkinson Bold)
//   • body → base weight (Atkinson)
//   • labels → 700 (Atkinson Bold, for legibility at small sizes)
private val base = Typography()

/**
 * Each role copies the matching role of the default Material Typography, so size and letter
 * spacing stay the library values. Only the family, the weight and, for body roles, the line
 * height change. SemiBold is W600 and Bold is W700, and both weights are declared in Fraunces and
 * Atkinson, so every weight named here matches a listed Font. In Atkinson, W700 is served by the
 * bold file. Body roles set no weight and keep the base one. Atkinson declares italic only at
 * W400, so italic text at any other weight has no italic file of its own. A role weight outside a
 * family's declared list leaves the match to Compose's nearest-weight selection.
 */
val EnkrovaTypography = Typography(
    displayLarge   = base.displayLarge.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold),
    displayMedium  = base.displayMedium.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold),
    displaySmall   = base.displaySmall.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold),

    headlineLarge  = base.headlineLarge.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold),
    headlineMedium = base.headlineMedium.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold),
    headlineSmall  = base.headlineSmall.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold),

    titleLarge     = base.titleLarge.copy(fontFamily = Fraunces, fontWeight = FontWeight.SemiBold),
    titleMedium    = base.titleMedium.copy(fontFamily = Atkinson, fontWeight = FontWeight.Bold),
    titleSmall     = base.titleSmall.copy(fontFamily = Atkinson, fontWeight = FontWeight.Bold),

    bodyLarge      = base.bodyLarge.copy(fontFamily = Atkinson, lineHeight = 24.sp),
    bodyMedium     = base.bodyMedium.copy(fontFamily = Atkinson, lineHeight = 21.sp),
    bodySmall      = base.bodySmall.copy(fontFamily = Atkinson, lineHeight = 18.sp),

    labelLarge     = base.labelLarge.copy(fontFamily = Atkinson, fontWeight = FontWeight.Bold),
    labelMedium    = base.labelMedium.copy(fontFamily = Atkinson, fontWeight = FontWeight.Bold),
    labelSmall     = base.labelSmall.copy(fontFamily = Atkinson, fontWeight = FontWeight.Bold),
)
