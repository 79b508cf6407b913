package com.valratec.app

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import com.valratec.app.ui.parent.nav.ChildTabFrame
import com.valratec.app.ui.parent.nav.ParentChildren
import com.valratec.app.ui.parent.nav.ParentTab

/** The Limits tab: the selected child's guardrails. Pairing a first phone starts on Home. */
@Composable
internal fun LimitsTabScreen(parentChildren: ParentChildren, goToTab: (ParentTab) -> Unit, activity: MainActivity, nav: NavHostController) {
    ChildTabFrame(children = parentChildren, onPairChild = { goToTab(ParentTab.HOME) }) { child ->
        ParentGoalsScreen(activity, nav, child.id, child.name, showBack = false)
    }
}
