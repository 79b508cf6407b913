package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AppLimitItem
import com.valratec.app.network.LIMIT_BLOCK
import com.valratec.app.network.LIMIT_GOAL

/** The app limit's Reminder/Block pill: true picks Reminder ("goal") for that app's limit. */
internal fun onModeChange(
    appLimitsList: MutableState<List<AppLimitItem>>,
    appLimit: AppLimitItem,
): (Boolean) -> Unit = { reminder ->
    appLimitsList.value = appLimitsList.value.map {
        if (it.package_name == appLimit.package_name) it.copy(mode = if (reminder) LIMIT_GOAL else LIMIT_BLOCK) else it
    }
}
