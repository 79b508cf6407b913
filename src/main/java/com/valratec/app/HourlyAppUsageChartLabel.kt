/*
 * Draws one hour label for the hourly usage chart, styled by whether that hour is selected. The
 * caller supplies the label text and the selection flag, and each instance acts as the composable
 * content for one label.
 */
package com.valratec.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class HourlyAppUsageChartLabel(
    private val isSelected: Boolean,
    private val hourLabel: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A selected label is bold and white; any other label uses medium weight in
        // onSurfaceVariant, so the chosen hour stands out.
        val labelWeight = if (isSelected) FontWeight.Bold else FontWeight.Medium
        val labelColor = if (isSelected) Color.White else MaterialTheme.colorScheme.onSurfaceVariant
        Text(
            text = hourLabel,
            modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp),
            color = labelColor,
            fontSize = 11.sp,
            fontWeight = labelWeight
        )
    }
}
