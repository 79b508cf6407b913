package com.valratec.app

import android.app.AppOpsManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.fragment.app.FragmentActivity
import com.valratec.app.network.ApiService
import com.valratec.app.receivers.TamperReceiver
import com.valratec.app.services.AccountabilityAccessibilityService
import com.valratec.app.services.ValraTecMessagingService
import com.valratec.app.services.location.LocationSharing
import com.valratec.app.ui.parent.location.TAG_PLACE_ARRIVE
import com.valratec.app.ui.parent.location.TAG_PLACE_LEAVE
import com.valratec.app.utils.TokenManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * The app's start. Both roles live in one build: the first screen follows the saved session
 * (role selection, the parent's side behind its optional biometric lock, or the child's side).
 */
@AndroidEntryPoint(FragmentActivity::class)
class MainActivity : Hilt_MainActivity() {
    @Inject lateinit var apiService: ApiService
    @Inject lateinit var tokenManager: TokenManager

    /** Set by a tapped alert notification; the shell opens the alerts and clears it. */
    var openAlertsRequested by mutableStateOf(false)
    /** Set by a tapped place alert; the shell opens that child's Location tab and clears it. */
    var openLocationDeviceId by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readOpenRequest(intent)
        // A child phone with consent goes on sharing its location from the app's start.
        LocationSharing.onPermissionChanged(this)
        setContent { MainActivityRoot(this, startDestination()) }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        readOpenRequest(intent)
    }

    private fun readOpenRequest(intent: Intent?) {
        if (intent?.getBooleanExtra(ValraTecMessagingService.EXTRA_OPEN_ALERTS, false) != true) return
        val tag = intent.getStringExtra(ValraTecMessagingService.EXTRA_ALERT_TAG)
        val deviceId = intent.getStringExtra(ValraTecMessagingService.EXTRA_DEVICE_ID)
        if (deviceId != null && (tag == TAG_PLACE_ARRIVE || tag == TAG_PLACE_LEAVE)) {
            openLocationDeviceId = deviceId
        } else {
            openAlertsRequested = true
        }
    }

    private fun startDestination(): String = when {
        tokenManager.getToken().isNullOrBlank() -> "role_selection"
        tokenManager.getRole() == "child" ->
            if (tokenManager.isOnboardingCompleted()) "child_dashboard" else "onboarding"
        tokenManager.isBiometricLockEnabled() -> "parent_biometric_lock"
        else -> "parent_dashboard"
    }

    companion object {
        fun isAccessibilityServiceEnabled(context: Context): Boolean {
            val enabled = Settings.Secure.getString(
                context.contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ) ?: return false
            val ours = ComponentName(context, AccountabilityAccessibilityService::class.java)
            return enabled.split(':').any { ComponentName.unflattenFromString(it) == ours }
        }

        fun isUsageAccessEnabled(context: Context): Boolean {
            val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            @Suppress("DEPRECATION")
            return appOps.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName
            ) == AppOpsManager.MODE_ALLOWED
        }

        fun isDeviceAdminEnabled(context: Context): Boolean {
            val dpm = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            return dpm.isAdminActive(ComponentName(context, TamperReceiver::class.java))
        }

        fun isBatteryExemptionEnabled(context: Context): Boolean {
            val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
            return pm.isIgnoringBatteryOptimizations(context.packageName)
        }
    }
}
