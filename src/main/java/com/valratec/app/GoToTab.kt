/*
 * Wraps a NavHostController in a plain function so callers can switch parent tabs without holding
 * the controller.
 */
package com.valratec.app

import androidx.navigation.NavHostController

import com.valratec.app.ui.parent.nav.ParentTab
import com.valratec.app.ui.parent.nav.navigateToParentTab

/**
     * Navigates to the parent [tab].
     */
    class GoToTab(private val navController: NavHostController) : (ParentTab) -> Unit {
        override fun invoke(tab: ParentTab) = navController.navigateToParentTab(tab)
    }
