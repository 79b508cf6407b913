package com.valratec.app.ui.components

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.valratec.app.services.location.LocationSharing
import com.valratec.app.utils.SettingsGuardManager

/**
 * Location disclosure shown before any location permission prompt.
 *
 * [onAgree] is called when the user agrees; [onNotNow] on decline or dismiss.
 */
@Composable
fun LocationDisclosureDialog(onAgree: () -> Unit, onNotNow: () -> Unit) {
    // Tapping outside the dialog or pressing back is treated like "Not now".
    AlertDialog(
        onDismissRequest = onNotNow,
        shape = RoundedCornerShape(24.dp),
        title = {
            Text(
                text = "Share this phone's location with your parent",
                fontWeight = FontWeight.Bold,
            )
        },
        text = {
            Text(
                text = "Oak Fledge Monitor collects location from this phone so your " +
                    "parent can see where the phone is.\n\n" +
                    "• You and your parent are informed that location is collected.\n" +
                    "• It is used only to show your parent the phone's location within " +
                    "the parent app.\n" +
                    "• It is never sold or shared with third parties for advertising.\n" +
                    "• You can turn location sharing off at any time in Settings → " +
                    "Extra Features (Location sharing).\n\n" +
                    "Location is collected while the app is open. To share this phone's " +
                    "location while the app is closed, Android asks for " +
                    "\"Allow all the time\" — you can choose \"Only while using the app\" " +
                    "to keep it foreground-only.\n\n" +
                    "Do you agree?",
                style = MaterialTheme.typography.bodyMedium,
                lineHeight = 20.sp,
            )
        },
        confirmButton = {
            Button(onClick = onAgree) { Text("I agree") }
        },
        dismissButton = {
            TextButton(onClick = onNotNow) { Text("Not now") }
        },
    )
}

// ─── Location permission flow (state machine) ────────────────────────────────

/** A denial arriving within this many ms of the request counts as immediate. */
private const val AUTO_DENIED_MS = 600L

/**
 * Shows the location disclosure, the foreground location request and the
 * background location steps, depending on the current stage of [state].
 *
 * @param state the shared [LocationPermissionFlowState]
 * @param onChanged called after a permission result so callers can refresh state
 */
@Composable
fun LocationPermissionFlow(
    state: LocationPermissionFlowState,
    onChanged: () -> Unit,
) {
    // requestedAt is kept across recompositions, and both launchers read it in their result
    // callbacks.
    val context = LocalContext.current
    // SystemClock.elapsedRealtime() when a permission request was launched, used to
    // tell an immediate denial from one the user answered in a prompt.
    var requestedAt by remember { mutableStateOf(0L) }

    // Foreground escalation → (if granted) background explanation.
    val foregroundLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { result: Map<String, Boolean> ->
        LocationSharing.onPermissionChanged(context)
        // onChanged runs after the sharing state is refreshed and before the next stage is chosen.
        onChanged()
        // Either fine or coarse being granted counts as granted. The extra check covers a result
        // map that is empty or all false while the permission is already held.
        val granted = result.values.any { it } || LocationSharing.hasForegroundPermission(context)
        // After a denial, a false rationale flag is read as permanently denied. If no Activity is
        // found, the safe call yields null, and `== false` keeps this false, so the settings
        // dialog is not shown.
        val permanentlyDenied = !granted && context.findActivity()?.shouldShowRequestPermissionRationale(
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == false
        // A denial that arrives within AUTO_DENIED_MS of the launch is taken to mean the system
        // answered without showing a prompt. For example, a launch at 10_000 ms and a result at
        // 10_350 ms gives 350 < 600, so the denial counts as immediate. Because requestedAt starts
        // at 0, a result with no recorded launch is never immediate.
        val immediate = SystemClock.elapsedRealtime() - requestedAt < AUTO_DENIED_MS
        state.stage = when {
            // A foreground grant without background goes on to the background explanation. Only a
            // grant with background already held ends the flow here.
            granted && !LocationSharing.hasBackgroundPermission(context) ->
                LocationPermissionFlowState.Stage.BACKGROUND_EXPLAIN
            granted -> LocationPermissionFlowState.Stage.IDLE
            // Only an immediate denial without rationale leads to the settings dialog.
            permanentlyDenied && immediate -> LocationPermissionFlowState.Stage.FOREGROUND_SETTINGS
            else -> LocationPermissionFlowState.Stage.IDLE
        }
    }
    // Background escalation → settings dialog on an immediate denial.
    val backgroundLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        LocationSharing.onPermissionChanged(context)
        onChanged()
        val bgGranted = granted || LocationSharing.hasBackgroundPermission(context)
        val immediate = SystemClock.elapsedRealtime() - requestedAt < AUTO_DENIED_MS
        state.stage = when {
            bgGranted -> LocationPermissionFlowState.Stage.IDLE
            // An immediate background denial means no prompt was answered, so the user is sent to
            // the app settings page instead.
            immediate -> LocationPermissionFlowState.Stage.BACKGROUND_SETTINGS
            else -> LocationPermissionFlowState.Stage.IDLE
        }
    }

    // requestedAt is set just before the launch so the immediate-denial window starts at the
    // request.
    val requestForegroundNow: () -> Unit = {
        SettingsGuardManager.grantTemporaryUnlock(5)
        requestedAt = SystemClock.elapsedRealtime()
        foregroundLauncher.launch(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        )
    }

    when (state.stage) {
        LocationPermissionFlowState.Stage.IDLE -> Unit

        // DISCLOSURE is the only stage that records consent. Every later stage assumes consent was
        // given.
        LocationPermissionFlowState.Stage.DISCLOSURE -> {
            LocationDisclosureDialog(
                onAgree = {
                    LocationSharing.setConsent(context, true)
                    onChanged()
                    // Skip the foreground request when fine location is already granted.
                    when {
                        // The order of these checks matters: fine without background is tested
                        // before the plain fine case. The last branch means fine is not held,
                        // although coarse may be.
                        LocationSharing.hasFinePermission(context) &&
                            !LocationSharing.hasBackgroundPermission(context) ->
                            state.stage = LocationPermissionFlowState.Stage.BACKGROUND_EXPLAIN
                        // Fine and background are both already held, so the sharing state is only
                        // refreshed and no request is made.
                        LocationSharing.hasFinePermission(context) -> {
                            LocationSharing.onPermissionChanged(context)
                            state.stage = LocationPermissionFlowState.Stage.IDLE
                        }
                        else -> {
                            // The stage goes to IDLE before the launch so the disclosure dialog
                            // closes. The launcher result then picks the next stage.
                            state.stage = LocationPermissionFlowState.Stage.IDLE
                            requestForegroundNow()
                        }
                    }
                },
                onNotNow = { state.stage = LocationPermissionFlowState.Stage.IDLE },
            )
        }

        LocationPermissionFlowState.Stage.BACKGROUND_EXPLAIN -> {
            // On Android 11+ the background request opens the permission page.
            val actionable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
            AlertDialog(
                onDismissRequest = { state.stage = LocationPermissionFlowState.Stage.IDLE },
                title = {
                    Text(
                        text = "Allow location in the background",
                        fontWeight = FontWeight.Bold,
                    )
                },
                text = {
                    Text(
                        (if (actionable)
                            "To share this phone's location when Oak Fledge is closed, Android will now open the location permission page for Oak Fledge.\n\nChoose \"Allow all the time\", then come back."
                        else
                            "To share this phone's location when Oak Fledge is closed, Android will now ask about location again.\n\nChoose \"Allow all the time\".") +
                        "\n\nIf you keep \"Allow only while using the app\", your parent only sees this phone's location while Oak Fledge is open.",
                        style = MaterialTheme.typography.bodyMedium,
                        lineHeight = 20.sp,
                    )
                },
                confirmButton = {
                    Button(
                        onClick = {
                            SettingsGuardManager.grantTemporaryUnlock(5)
                            state.stage = LocationPermissionFlowState.Stage.IDLE
                            requestedAt = SystemClock.elapsedRealtime()
                            backgroundLauncher.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                        },
                    ) { Text(if (actionable) "Open settings" else "Continue") }
                },
                dismissButton = {
                    TextButton(onClick = { state.stage = LocationPermissionFlowState.Stage.IDLE }) {
                        Text("Keep while using app")
                    }
                },
            )
        }

        LocationPermissionFlowState.Stage.BACKGROUND_SETTINGS -> {
            // Both buttons and a dismiss return to IDLE, so this dialog shows once per denial.
            AlertDialog(
                onDismissRequest = { state.stage = LocationPermissionFlowState.Stage.IDLE },
                title = { Text("Open location settings to finish", fontWeight = FontWeight.Bold) },
                text = {
                    Text(
                        "Android requires \"Allow all the time\" to be granted from the " +
                        "location permissions page for background location.",
                        lineHeight = 20.sp,
                    )
                },
                confirmButton = {
                    Button(
                        onClick = {
                            state.stage = LocationPermissionFlowState.Stage.IDLE
                            openAppSettings(context)
                        },
                    ) {
                        Text("Open settings")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { state.stage = LocationPermissionFlowState.Stage.IDLE }) { Text("Not now") }
                },
            )
        }

        LocationPermissionFlowState.Stage.FOREGROUND_SETTINGS -> {
            AlertDialog(
                onDismissRequest = { state.stage = LocationPermissionFlowState.Stage.IDLE },
                title = { Text("Location access needed", fontWeight = FontWeight.Bold) },
                text = {
                    Text(
                        "Oak Fledge needs location permission to share this phone's location.\n\n" +
                        "Open Settings → Permissions → Location and choose " +
                        "\"Allow only while using the app\".",
                        lineHeight = 20.sp,
                    )
                },
                confirmButton = {
                    Button(
                        onClick = {
                            state.stage = LocationPermissionFlowState.Stage.IDLE
                            openAppSettings(context)
                        },
                    ) {
                        Text("Open settings")
                    }
                },
                dismissButton = {
                    TextButton(onClick = { state.stage = LocationPermissionFlowState.Stage.IDLE }) { Text("Not now") }
                },
            )
        }
    }
}

/**
 * grantTemporaryUnlock(5) runs before each permission request and each settings launch in this
 * file.
 */
private fun openAppSettings(context: Context) {
    SettingsGuardManager.grantTemporaryUnlock(5)
    try {
        // FLAG_ACTIVITY_NEW_TASK lets the launch work when context is not an Activity. Any launch
        // failure is swallowed. The caller has already set IDLE, so the dialog closes either way.
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${context.packageName}"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    } catch (_: Exception) { }
}

/**
 * Walks the ContextWrapper chain to the first Activity. Returns null when the chain ends without
 * one.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
