/*
 * Click handler that writes its fixed hour into shared state, making that hour the selected one.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState

internal class HourlyAppUsageChartHourClick(
    private val hour: Int,
    private val selectedHour: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        selectedHour.value = hour
    }
}
