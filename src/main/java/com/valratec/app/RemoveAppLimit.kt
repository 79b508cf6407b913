package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AppLimitItem

/** The app limit row's remove button: drops that app's limit from the list to save. */
internal fun removeAppLimit(
    appLimitsList: MutableState<List<AppLimitItem>>,
    appLimit: AppLimitItem,
): () -> Unit = {
    appLimitsList.value = appLimitsList.value.filterNot { it.package_name == appLimit.package_name }
}
