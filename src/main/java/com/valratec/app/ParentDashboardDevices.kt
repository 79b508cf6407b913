package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.DeviceResponse

/** The family's devices as an alert card reads them, to name the child an alert came from. */
fun parentDashboardDevices(devices: MutableState<List<DeviceResponse>>): List<DeviceResponse> = devices.value
