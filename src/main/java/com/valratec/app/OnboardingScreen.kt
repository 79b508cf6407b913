package com.valratec.app

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavHostController
import com.valratec.app.receivers.TamperReceiver
import com.valratec.app.services.location.LocationSharing
import com.valratec.app.services.location.LocationStore
import com.valratec.app.ui.components.AccessibilityProminentDisclosureDialog
import com.valratec.app.ui.components.LocationPermissionFlow
import com.valratec.app.ui.components.LocationPermissionFlowState
import com.valratec.app.ui.theme.EnkrovaColors
import com.valratec.app.utils.ChildComplianceNotification
import com.valratec.app.utils.ProtectionStatus.Requirement

/**
 * After pairing: the permissions the child phone's protection needs, each behind its disclosure
 * where Android's own screen doesn't say enough. Finishing opens the child dashboard, which lists
 * whatever is still missing.
 */
@Composable
fun OnboardingScreen(activity: MainActivity, nav: NavHostController) {
    val showAccessibilityDisclosure = remember { mutableStateOf(false) }
    val showDeviceAdminDisclosure = remember { mutableStateOf(false) }
    val showNotificationDisclosure = remember { mutableStateOf(false) }
    val showMotionDisclosure = remember { mutableStateOf(false) }
    val locationFlow = remember { LocationPermissionFlowState() }
    // Bumped on every return to the app, so a permission granted in Settings shows as done.
    val resumes = remember { mutableStateOf(0) }
    val lifecycleOwner = LocalLifecycleOwner.current
    val scope = rememberCoroutineScope()
    DisposableEffect(lifecycleOwner) { disposableEffectFor(lifecycleOwner, scope) { resumes.value++ } }
    val motionPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { resumes.value++ }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        Text("Set up protection", style = MaterialTheme.typography.headlineSmall)
        Text(
            "Your parent's limits and safety checks need these permissions. Each one says what " +
                "it is for before Android asks.",
            style = MaterialTheme.typography.bodyMedium,
        )
        key(resumes.value) {
            OnboardingStepRow(
                Requirement.ACCESSIBILITY.title, Requirement.ACCESSIBILITY.reason,
                MainActivity.isAccessibilityServiceEnabled(activity),
            ) { showAccessibilityDisclosure.value = true }
            OnboardingStepRow(
                Requirement.USAGE_ACCESS.title, Requirement.USAGE_ACCESS.reason,
                MainActivity.isUsageAccessEnabled(activity),
                StartSystemScreenAction(activity, Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)),
            )
            OnboardingStepRow(
                "Device admin", "Tells your parent if someone tries to switch Oak Fledge off or remove it.",
                MainActivity.isDeviceAdminEnabled(activity),
            ) { showDeviceAdminDisclosure.value = true }
            OnboardingStepRow(
                "Notification access", "Lets Oak Fledge see what is playing in media apps.",
                NotificationManagerCompat.getEnabledListenerPackages(activity).contains(activity.packageName),
            ) { showNotificationDisclosure.value = true }
            OnboardingStepRow(
                "Motion safety", "Notices walking or driving, for the alerts your parent can switch on.",
                Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
                    activity, Manifest.permission.ACTIVITY_RECOGNITION
                ) == PackageManager.PERMISSION_GRANTED,
            ) { showMotionDisclosure.value = true }
            OnboardingStepRow(
                "Location", "Shares where this phone is with your parent, and arriving at or leaving their places.",
                LocationStore.hasConsent(activity) && LocationSharing.hasForegroundPermission(activity),
            ) { locationFlow.start() }
            OnboardingStepRow(
                Requirement.BATTERY.title, Requirement.BATTERY.reason,
                MainActivity.isBatteryExemptionEnabled(activity),
                StartSystemScreenAction(activity, Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)),
            )
            OnboardingStepRow(
                Requirement.NOTIFICATIONS.title, Requirement.NOTIFICATIONS.reason,
                ChildComplianceNotification.areNotificationsEnabled(activity),
                NotificationSettingsAction(activity),
            )
        }
        Button(
            onClick = {
                activity.tokenManager.setOnboardingCompleted(true)
                nav.navigate("child_dashboard") { popUpTo(0) { inclusive = true } }
            },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = EnkrovaColors.clay),
        ) { Text("Finish setup") }
    }

    if (showAccessibilityDisclosure.value) {
        AccessibilityProminentDisclosureDialog(
            onConfirm = {
                showAccessibilityDisclosure.value = false
                StartSystemScreenAction(activity, Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))()
            },
            onDismiss = { showAccessibilityDisclosure.value = false },
        )
    }
    if (showDeviceAdminDisclosure.value) {
        val addAdmin = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
            .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ComponentName(activity, TamperReceiver::class.java))
        OnboardingDisclosureDialog(
            "Oak Fledge asks for device admin",
            "Device admin lets Oak Fledge notice when someone tries to switch it off or remove it, " +
                "and tell your parent. Oak Fledge doesn't use it to lock, erase or change this phone.\n\n" +
                "Next, Android asks you to activate the device admin app.",
            DeviceAdminDisclosureConfirm(StartSystemScreenAction(activity, addAdmin), showDeviceAdminDisclosure),
            DeviceAdminDisclosureDismiss(showDeviceAdminDisclosure),
        )
    }
    if (showNotificationDisclosure.value) {
        OnboardingDisclosureDialog(
            "Oak Fledge asks for notification access",
            "Notification access lets Oak Fledge read the notifications on this phone, such as what " +
                "music or video is playing, as part of your parent's supervision.\n\n" +
                "Next, Android's notification access settings open: turn on Oak Fledge there.",
            NotificationDisclosureConfirm(
                StartSystemScreenAction(activity, Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)),
                showNotificationDisclosure,
            ),
            NotificationDisclosureDismiss(showNotificationDisclosure),
        )
    }
    // Its own disclosure, then Android's foreground and background location prompts.
    LocationPermissionFlow(locationFlow) { resumes.value++ }
    if (showMotionDisclosure.value) {
        OnboardingDisclosureDialog(
            "Oak Fledge asks for physical activity",
            "Oak Fledge uses this phone's motion sensors to notice when you are walking or in a car. " +
                "If your parent switches on walk or drive alerts, they are told when the phone is used " +
                "while walking or driving.\n\nNext, Android asks you to allow physical activity.",
            MotionDisclosureConfirm(
                { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) motionPermission.launch(Manifest.permission.ACTIVITY_RECOGNITION) },
                showMotionDisclosure,
            ),
            MotionDisclosureDismiss(showMotionDisclosure),
        )
    }
}
