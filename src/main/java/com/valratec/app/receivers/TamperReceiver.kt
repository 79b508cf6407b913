/*
 * Reports attempts to remove this app's device admin rights, and the removal itself, to a backend
 * as high-severity instant alerts. On a disable request, it may open an unlock prompt, launches a
 * background IO coroutine to send a tamper-attempt alert, and returns a warning that the system
 * shows. On actual disable, it sends a tamper-success alert. Each coroutine gets the API service
 * through a Hilt entry point on the application context.
 */
package com.valratec.app.receivers

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import com.valratec.app.di.NetworkEntryPoint
import com.valratec.app.network.InstantAlert
import com.valratec.app.utils.SettingsGuardManager
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class TamperReceiver : DeviceAdminReceiver() {

    override fun onEnabled(context: Context, intent: Intent) {
        super.onEnabled(context, intent)
        Log.d("TamperReceiver", "Device Admin Enabled")
    }

    override fun onDisableRequested(context: Context, intent: Intent): CharSequence {
        Log.w("TamperReceiver", "Device Admin Disable Requested - Tamper Alert!")
        // The prompt is skipped while a temporary unlock is active, so only a guarded disable
        // triggers it.
        if (!SettingsGuardManager.isTemporaryUnlockActive()) {
            SettingsGuardManager.launchUnlockPrompt(context, "device_admin_disable_requested")
        }

        // Send HIGH severity alert immediately
        val appContext = context.applicationContext
        // Without goAsync, this coroutine is not tied to the broadcast, and the warning is
        // returned without waiting for the alert.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            try {
                val apiService = EntryPointAccessors.fromApplication(
                    appContext,
                    NetworkEntryPoint::class.java
                ).apiService()
                val alert = InstantAlert(
                    "HIGH",
                    "TAMPER_ATTEMPT",
                    "Child is attempting to disable Device Admin permissions."
                )
                apiService.sendInstantAlert(alert)
            } catch (e: Exception) {
                Log.e("TamperReceiver", "Failed to send tamper alert: ${e.message}")
            }
        }
        // The system shows this text in the disable confirmation dialog.
        return "Protected by Oak Fledge. Ask your parent to unlock protection in Oak Fledge Parent before turning this off."
    }

    override fun onDisabled(context: Context, intent: Intent) {
        super.onDisabled(context, intent)
        Log.e("TamperReceiver", "Device Admin Disabled")

        // The pending result keeps the broadcast open while the alert is sent. The finally block
        // finishes it whether the send succeeds or throws.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val appContext = context.applicationContext
                val apiService = EntryPointAccessors.fromApplication(
                    appContext,
                    NetworkEntryPoint::class.java
                ).apiService()
                val alert = InstantAlert(
                    "HIGH",
                    "TAMPER_SUCCESS",
                    "Child successfully disabled Device Admin permissions."
                )
                apiService.sendInstantAlert(alert)
            } catch (e: Exception) {
                Log.e("TamperReceiver", "Failed to send tamper alert: ${e.message}")
            } finally {
                pendingResult.finish()
            }
        }
    }
}
