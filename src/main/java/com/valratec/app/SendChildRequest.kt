package com.valratec.app

import android.content.Context
import android.widget.Toast
import com.valratec.app.network.ApiService
import com.valratec.app.network.InstantAlert
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Sends the child's request to the parent and tells the child whether it went. */
suspend fun sendChildRequest(apiService: ApiService, context: Context, alert: InstantAlert, sentText: String) {
    val text = try {
        apiService.sendInstantAlert(alert)
        sentText
    } catch (e: Exception) {
        "Couldn't send. Check your connection and try again."
    }
    // The toast needs the main thread, whichever thread the call resumed on.
    withContext(Dispatchers.Main) { Toast.makeText(context, text, Toast.LENGTH_SHORT).show() }
}
