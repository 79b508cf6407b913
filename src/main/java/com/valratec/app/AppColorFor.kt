package com.valratec.app

import androidx.compose.ui.graphics.Color

/**
 * An app's colour in the hourly chart, shared by a bar's segment and the hour's legend: its place
 * among [apps] picks the palette entry, and an app not listed takes its category's colour. The
 * callers' [index] counts differently (bars from the top, the legend from the first app), so the
 * colour never depends on it.
 */
fun appColorFor(apps: List<String>, palette: List<Color>, packageName: String, category: String, index: Int): Color {
    val place = apps.indexOf(packageName)
    if (place >= 0 && palette.isNotEmpty()) return palette[place % palette.size]
    return AppMetadataResolver.getCategoryStyle(AppMetadataResolver.resolveCategory(packageName, category)).end
}
