package com.valratec.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.valratec.app.network.ApiService
import com.valratec.app.network.DailyWellbeingResponse
import com.valratec.app.network.WellbeingTrendsResponse
import com.valratec.app.ui.theme.EnkrovaColors
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The `parent_analytics/{deviceId}/{deviceName}` route: one child's analytics, with a back button. */
@Composable
fun ParentAnalyticsScreen(activity: MainActivity, nav: NavHostController) {
    // The entry is read once: while leaving, the current entry is already the screen underneath.
    val args = remember { nav.currentBackStackEntry?.arguments }
    ParentAnalyticsScreen(
        args?.getString("deviceId").orEmpty(),
        args?.getString("deviceName").orEmpty(),
        activity.apiService,
        { nav.popBackStack() },
    )
}

/**
 * One child's analytics: Day (score, screen time, the 7-day scrubber, the hourly chart, the day's
 * apps, driving events) or Week / Month (averages, daily bars that open a day, top apps).
 * The Activity tab embeds it with [showBack] false.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParentAnalyticsScreen(
    deviceId: String,
    deviceName: String,
    apiService: ApiService,
    onBack: () -> Unit,
    showBack: Boolean = true,
) {
    // Saveable, so the Activity tab's saved state brings the range and day back.
    val selectedTab = rememberSaveable { mutableStateOf("Day") }
    val selectedDayOffset = rememberSaveable { mutableStateOf(0) }
    val selectedHour = remember { mutableStateOf(-1) }
    val wellbeing = remember { mutableStateOf(DailyWellbeingResponse()) }
    val trends = remember { mutableStateOf(WellbeingTrendsResponse()) }
    val errorMessage = remember { mutableStateOf("") }
    val isLoading = remember { mutableStateOf(true) }
    val selectedCalendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -selectedDayOffset.value) }
    val selectedDateString = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(selectedCalendar.time)

    LaunchedEffect(selectedTab.value, selectedDateString) {
        isLoading.value = true
        errorMessage.value = ""
        loadParentAnalytics(apiService, deviceId, selectedDateString, selectedTab, wellbeing, trends, errorMessage, isLoading)
    }

    Scaffold(topBar = {
        TopAppBar(
            title = { Text(deviceName, maxLines = 1, overflow = TextOverflow.Ellipsis) },
            navigationIcon = {
                if (showBack) {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            }
        )
    }) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            val tabs = listOf("Day", "Week", "Month")
            SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
                tabs.forEachIndexed { i, tab ->
                    SegmentedButton(
                        selected = selectedTab.value == tab,
                        onClick = { selectedTab.value = tab },
                        shape = SegmentedButtonDefaults.itemShape(index = i, count = tabs.size),
                    ) { Text(tab) }
                }
            }
            when {
                isLoading.value -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = EnkrovaColors.clay)
                }
                errorMessage.value.isNotEmpty() -> Text(errorMessage.value, color = MaterialTheme.colorScheme.error)
                selectedTab.value == "Day" -> ParentAnalyticsDayContent(wellbeing.value, deviceName, selectedCalendar, selectedDayOffset, selectedHour)
                else -> ParentAnalyticsTrendContent(trends.value, selectedDayOffset, selectedTab)
            }
        }
    }
}
