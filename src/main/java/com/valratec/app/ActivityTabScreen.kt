package com.valratec.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.valratec.app.ui.ParentWebActivityScreen
import com.valratec.app.ui.parent.nav.ActivityView
import com.valratec.app.ui.parent.nav.ActivityViewSwitch
import com.valratec.app.ui.parent.nav.ChildTabFrame
import com.valratec.app.ui.parent.nav.ParentChildren
import com.valratec.app.ui.parent.nav.ParentTab

/**
 * The Activity tab: the selected child's screen time (analytics) or web activity, picked by the
 * Screen time / Web switch. Both are embedded without their own back button.
 */
@Composable
internal fun ActivityTabScreen(
    parentChildren: ParentChildren,
    goToTab: (ParentTab) -> Unit,
    activityView: MutableState<ActivityView>,
    activity: MainActivity,
) {
    // Children are paired from Home.
    ChildTabFrame(
        children = parentChildren,
        onPairChild = { goToTab(ParentTab.HOME) },
        header = { ActivityViewSwitch(activityView.value) { activityView.value = it } },
    ) { child ->
        when (activityView.value) {
            ActivityView.SCREEN_TIME -> ParentAnalyticsScreen(child.id, child.name, activity.apiService, {}, showBack = false)
            ActivityView.WEB -> ParentWebActivityScreen(child.id, child.name, activity.apiService, {}, showBack = false)
        }
    }
}
