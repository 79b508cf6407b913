package com.valratec.app.utils

import android.content.Context
import com.valratec.app.BuildConfig
import com.valratec.app.MainActivity
import com.valratec.app.network.ApiService
import com.valratec.app.network.HeartbeatPayload
import com.valratec.app.network.HeartbeatResponse

/**
 * The child phone's heartbeat, sent by the protected-settings wall and by the accessibility
 * service's tick: the phone's protection posture goes up, and what the server holds for the phone
 * comes back and is taken in.
 */
object Heartbeat {
    /** Returns the answer, which also says whether the parent asked this phone for a screen check. */
    suspend fun send(context: Context, api: ApiService): HeartbeatResponse {
        val response = api.sendHeartbeat(
            HeartbeatPayload(
                accessibility = ProtectionStatus.isAccessibilityRunning(context),
                usageStats = MainActivity.isUsageAccessEnabled(context),
                deviceAdmin = MainActivity.isDeviceAdminEnabled(context),
                batteryExempt = MainActivity.isBatteryExemptionEnabled(context),
                appVersion = BuildConfig.VERSION_NAME
            )
        )
        HeartbeatResults.apply(context, response)
        return response
    }
}
