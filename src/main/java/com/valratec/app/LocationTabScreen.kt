package com.valratec.app

import androidx.compose.runtime.Composable
import com.valratec.app.ui.parent.location.ParentLocationScreen
import com.valratec.app.ui.parent.nav.ChildTabFrame
import com.valratec.app.ui.parent.nav.ParentChildren
import com.valratec.app.ui.parent.nav.ParentTab

/** The Location tab: the selected child's map, places and timeline. Pairing starts from Home. */
@Composable
internal fun LocationTabScreen(parentChildren: ParentChildren, goToTab: (ParentTab) -> Unit, activity: MainActivity) {
    ChildTabFrame(parentChildren, onPairChild = { goToTab(ParentTab.HOME) }) { child ->
        ParentLocationScreen(child.id, child.name, activity.apiService)
    }
}
