package com.valratec.app.ui.parent.nav

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

/** The tab's filled icon when selected, its outlined one otherwise. */
@Composable
fun ParentBottomBarIcon(selected: Boolean, tab: ParentTab) {
    Icon(if (selected) tab.selectedIcon else tab.icon, contentDescription = null)
}
