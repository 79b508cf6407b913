package com.valratec.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.utils.PrivacyBreak

/**
 * The privacy break as this phone's mirror holds it (the wellbeing call before this one reconciles
 * it with the server), and whether usage access is granted.
 */
suspend fun refreshDataPrivacy(
    apiService: ApiService,
    context: Context,
    privacyUntil: MutableState<Long>,
    isUsageAccessGranted: MutableState<Boolean>,
) {
    PrivacyBreak.init(context)
    privacyUntil.value = PrivacyBreak.activeUntil() ?: 0L
    isUsageAccessGranted.value = MainActivity.isUsageAccessEnabled(context)
}
