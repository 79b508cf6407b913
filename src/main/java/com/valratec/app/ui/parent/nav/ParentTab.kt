/*
 * Defines the parent bottom bar's destinations, each carrying a navigation route string, a text
 * label and two icons. forRoute maps a route back to its tab, so the current destination can be
 * matched to an entry.
 */
package com.valratec.app.ui.parent.nav

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.HourglassBottom
import androidx.compose.material.icons.outlined.LocationOn
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The five bottom-bar destinations.
 */
enum class ParentTab(
    val route: String,
    val label: String,
    val icon: ImageVector,
    val selectedIcon: ImageVector,
) {
    /**
     * Each entry pairs an outlined icon for the unselected state with the filled variant as
     * selectedIcon.
     */
    HOME("parent_dashboard", "Home", Icons.Outlined.Home, Icons.Filled.Home),
    LOCATION("parent_location", "Location", Icons.Outlined.LocationOn, Icons.Filled.LocationOn),
    ACTIVITY("parent_activity", "Activity", Icons.Outlined.BarChart, Icons.Filled.BarChart),
    LIMITS("parent_limits", "Limits", Icons.Outlined.HourglassBottom, Icons.Filled.HourglassBottom),
    SETTINGS("parent_settings", "Settings", Icons.Outlined.Settings, Icons.Filled.Settings),
    ;

    companion object {
        /**
         * Returns null for a null route or any route not among the five. Since it takes the first
         * match, routes must stay unique.
         */
        fun forRoute(route: String?): ParentTab? = values().firstOrNull { it.route == route }
    }
}
