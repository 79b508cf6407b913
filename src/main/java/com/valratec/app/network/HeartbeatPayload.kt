package com.valratec.app.network

import com.google.gson.annotations.SerializedName

/**
 * The child phone's protection posture. The JSON keys are the ones DeviceResponse reads back.
 */
data class HeartbeatPayload(
    @SerializedName("accessibility_enabled") val accessibility: Boolean = true,
    @SerializedName("usage_stats_enabled") val usageStats: Boolean = true,
    @SerializedName("device_admin_enabled") val deviceAdmin: Boolean = true,
    @SerializedName("battery_exemption_enabled") val batteryExempt: Boolean = true,
    @SerializedName("app_version") val appVersion: String? = null,
)
