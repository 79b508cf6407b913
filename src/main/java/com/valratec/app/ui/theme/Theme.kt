/*
 * Picks one of two Material 3 color schemes from the dark-mode flag, tints the hosting activity's
 * status and navigation bars to match that scheme's background, and then provides the colors,
 * EnkrovaShapes and EnkrovaTypography to the content through MaterialTheme. Both schemes map the
 * EnkrovaColors palette onto Material color roles. The window changes run in a SideEffect after
 * each successful composition, so they follow the current darkTheme value.
 */
package com.valratec.app.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat

private val EnkrovaLightColorScheme = lightColorScheme(
    primary = EnkrovaColors.ink,
    onPrimary = EnkrovaColors.stone,
    primaryContainer = EnkrovaColors.ink2,
    onPrimaryContainer = EnkrovaColors.stone,
    secondary = EnkrovaColors.clay,
    onSecondary = Color.White,
    secondaryContainer = EnkrovaColors.sand,
    onSecondaryContainer = EnkrovaColors.ink,
    tertiary = EnkrovaColors.sage,
    onTertiary = Color.White,
    background = EnkrovaColors.stone,
    onBackground = EnkrovaColors.ink,
    surface = EnkrovaColors.white,
    onSurface = EnkrovaColors.ink,
    surfaceVariant = EnkrovaColors.linen,
    onSurfaceVariant = EnkrovaColors.slate,
    error = EnkrovaColors.alert,
    onError = Color.White,
    outline = EnkrovaColors.cardBorder,
    outlineVariant = EnkrovaColors.slate.copy(alpha = 0.15f),
)

/**
 * Several dark-mode roles use literal ARGB colors rather than palette entries.
 */
private val EnkrovaDarkColorScheme = darkColorScheme(
    primary = EnkrovaColors.clayLight,
    onPrimary = EnkrovaColors.ink,
    primaryContainer = EnkrovaColors.ink2,
    onPrimaryContainer = EnkrovaColors.stone,
    secondary = EnkrovaColors.sageLight,
    onSecondary = EnkrovaColors.ink,
    secondaryContainer = EnkrovaColors.ink2,
    onSecondaryContainer = EnkrovaColors.stone,
    tertiary = EnkrovaColors.goodEnd,
    onTertiary = EnkrovaColors.ink,
    background = EnkrovaColors.inkDeep,
    onBackground = EnkrovaColors.stone,
    surface = EnkrovaColors.inkCard,
    onSurface = EnkrovaColors.stone,
    surfaceVariant = Color(0xFF1E2731),
    onSurfaceVariant = Color(0xFFAEB6C2),
    error = Color(0xFFF07A86),
    onError = EnkrovaColors.ink,
    outline = EnkrovaColors.cardBorderDark,
    outlineVariant = Color(0xFF2A3440),
)

/**
 * Corner radius grows with the size class, from 6dp for extraSmall to 28dp for extraLarge.
 */
val EnkrovaShapes = Shapes(
    extraSmall = RoundedCornerShape(6.dp),
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(14.dp),
    large = RoundedCornerShape(20.dp),
    extraLarge = RoundedCornerShape(28.dp)
)

/**
 * darkTheme follows the system setting unless a caller passes a value, which lets previews or
 * settings force either scheme.
 */
@Composable
fun EnkrovaTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    val colorScheme = if (darkTheme) EnkrovaDarkColorScheme else EnkrovaLightColorScheme

    val view = LocalView.current
    // In tool previews the view is in edit mode and has no real activity window, so bar styling is
    // skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            // If the context is not an Activity, the cast yields null and the block returns
            // without changing any bar.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            window.statusBarColor = colorScheme.background.toArgb()
            window.navigationBarColor = colorScheme.background.toArgb()
            // Light-appearance flags draw dark system icons, so they are the inverse of darkTheme
            // to contrast with the background color set above.
            WindowCompat.getInsetsController(window, view).apply {
                isAppearanceLightStatusBars = !darkTheme
                isAppearanceLightNavigationBars = !darkTheme
            }
        }
    }

    MaterialTheme(
        colorScheme = colorScheme,
        shapes = EnkrovaShapes,
        typography = EnkrovaTypography,
        content = content
    )
}
