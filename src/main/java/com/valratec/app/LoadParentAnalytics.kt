package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.WellbeingTrendsResponse
import com.valratec.app.utils.friendlyError

// Fetch the wellbeing analytics the parent analytics screen currently needs for
// the selected range. Day uses the daily wellbeing endpoint; Week/Month ask the
// backend for the trend rollup and fall back to client-side aggregation if the
// combined call fails. Any failure is surfaced as a friendly error and loading
// always ends.
suspend fun loadParentAnalytics(
    apiService: ApiService,
    deviceId: String,
    selectedDateString: String,
    selectedTab: MutableState<String>,
    wellbeing: MutableState<DailyWellbeingResponse>,
    trends: MutableState<WellbeingTrendsResponse>,
    errorMessage: MutableState<String>,
    isLoading: MutableState<Boolean>
) {
    try {
        // A tab other than "Day", "Week" or "Month" fetches nothing; loading is still cleared
        // below.
        when (selectedTab.value) {
            "Day" -> {
                // Assigned only after the call returns, so a failed fetch leaves the previous
                // value in place.
                wellbeing.value = apiService.getDeviceWellbeing(deviceId, selectedDateString)
            }
            "Week" -> {
                // Resilient date-anchored 7-day analytics aggregation: prefer
                // combined backend endpoint, but if it fails,
                // execute client side resilient fallback aggregation over daily endpoints.
                val res = try {
                    apiService.getDeviceWellbeingTrends(deviceId, "week", selectedDateString)
                } catch (e: Exception) {
                    android.util.Log.w("ParentAnalytics", "Primary 7-day trends call failed: ${e.message}, running resilient client-side aggregation")
                    // If this fallback also throws, the outer catch reports the error and trends
                    // keeps its previous value.
                    fetchFallbackTrends(apiService, deviceId, "week", 7, selectedDateString)
                }
                trends.value = res
            }
            "Month" -> {
                // Resilient date-anchored 30-day analytics aggregation
                val res = try {
                    apiService.getDeviceWellbeingTrends(deviceId, "month", selectedDateString)
                } catch (e: Exception) {
                    android.util.Log.w("ParentAnalytics", "Primary 30-day trends call failed: ${e.message}, running resilient client-side aggregation")
                    fetchFallbackTrends(apiService, deviceId, "month", 30, selectedDateString)
                }
                trends.value = res
            }
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        // A newer load or leaving the screen cancelled this one: not a failure to show.
        throw e
    } catch (e: Exception) {
        // Reached from a failed Day call or a failed fallback; fetched state is left unchanged.
        errorMessage.value = "Could not load analytics. " + friendlyError(e)
    } finally {
        // Runs on success, on failure and for unmatched tabs alike.
        isLoading.value = false
    }
}
