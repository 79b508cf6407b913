package com.valratec.app

import androidx.navigation.NavHostController

import com.valratec.app.ui.parent.nav.ParentChildren
import com.valratec.app.ui.parent.nav.ParentTab
import com.valratec.app.ui.parent.nav.navigateToParentTab

/**
     * Opens [tab] for a single child: selects the child, then navigates to the tab.
     */
    internal class OpenChildTab(
        private val parentChildren: ParentChildren,
        private val navController: NavHostController,
    ) : (ParentTab, String) -> Unit {
        override fun invoke(tab: ParentTab, deviceId: String) {
            // Selecting first means the tab is reached with this child already chosen.
            parentChildren.select(deviceId)
            navController.navigateToParentTab(tab)
        }
    }
