/*
 * Pairs this device using a code, saves the returned token and a child role, then calls
 * onPairSuccess; any failure becomes errorMessage.
 */
package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.PairPayload
import com.valratec.app.utils.TokenManager

suspend fun pairChildDevice(
    apiService: ApiService,
    tokenManager: TokenManager,
    onPairSuccess: () -> Unit,
    code: MutableState<String>,
    deviceName: MutableState<String>,
    errorMessage: MutableState<String?>,
    isLoading: MutableState<Boolean>
) {
    try {
        val payload = PairPayload(code = code.value.trim(), device_name = deviceName.value.trim())
        val response = apiService.pairDevice(payload)
        // Token and role are stored before the callback runs; a throw here skips onPairSuccess and
        // shows the error instead.
        tokenManager.saveToken(response.token)
        tokenManager.saveRole("child")
        onPairSuccess()
    } catch (e: Exception) {
        errorMessage.value = "Pairing failed: ${e.message ?: "Invalid or expired pairing code."}"
    } finally {
        // Runs on both success and failure; this function never sets isLoading to true itself.
        isLoading.value = false
    }
}
