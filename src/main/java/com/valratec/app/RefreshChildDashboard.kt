package com.valratec.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.safeTrustTier
import com.valratec.app.network.safeTrustTierDescription
import com.valratec.app.utils.PrivacyBreak
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each request is wrapped separately, so a failed score call doesn't skip the wellbeing call, and
 * the privacy refresh always runs.
 */
suspend fun refreshChildDashboard(
    apiService: ApiService,
    context: Context,
    score: MutableState<Int?>,
    streakDays: MutableState<Int>,
    trustTier: MutableState<String>,
    trustTierDesc: MutableState<String>,
    summary: MutableState<String?>,
    wellbeing: MutableState<DailyWellbeingResponse?>,
    privacyUntil: MutableState<Long>,
    isUsageAccessGranted: MutableState<Boolean>
) {
    try {
        // Daily score + streak. A null score stays null; otherwise it is
        // clamped to 0..100.
        val response = apiService.getDailyScore()
        score.value = response.score?.coerceIn(0, 100)
        // A negative streak shows as 0.
        streakDays.value = response.streak_days.coerceAtLeast(0)
        // Trust-tier transparency.
        trustTier.value = response.safeTrustTier()
        trustTierDesc.value = response.safeTrustTierDescription()
        // Coaching summary, labelled with its date; only update if present,
        // else leave prior value.
        val labeled = labelCoaching(response.coaching_summary, response.coaching_date)
        if (!labeled.isNullOrBlank()) summary.value = labeled
    } catch (e: Throwable) {
        // Non-fatal: keep prior values (or defaults).
    }

    try {
        // Locale.US keeps the date digits ASCII whatever the device language; the day follows the
        // device time zone.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val todayWellbeing = apiService.getMyWellbeing(today)
        // Stored before reconciling, so an error in the privacy-break step still keeps the new
        // snapshot.
        wellbeing.value = todayWellbeing
        // Reconcile the local privacy break with the server's `goals.privacy_until`.
        PrivacyBreak.onServerValue(context, todayWellbeing.goals?.privacy_until, false)
    } catch (e: Throwable) {
        // Non-fatal: keep prior wellbeing snapshot.
    }

    // Privacy check; also refreshes usage access.
    withContext(Dispatchers.IO) {
        refreshDataPrivacy(apiService, context, privacyUntil, isUsageAccessGranted)
    }
}
