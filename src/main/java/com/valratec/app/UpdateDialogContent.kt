package com.valratec.app

import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.valratec.app.network.AppVersionResponse

// The parts of the "new version" dialog in MainActivityRoot.

@Composable
fun UpdateConfirmButton(activity: MainActivity, info: AppVersionResponse, onDismiss: () -> Unit) {
    TextButton(onClick = {
        // The download opens in whatever handles the address (a browser or the installer).
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info.apk_url)))
        } catch (_: Exception) {
            // Nothing can open it; the dialog still closes.
        }
        onDismiss()
    }) { Text("Update") }
}

@Composable
fun UpdateDismissButton(onDismiss: () -> Unit) {
    TextButton(onClick = onDismiss) { Text("Later") }
}

@Composable
fun UpdateTitle(appLabel: String, info: AppVersionResponse) {
    Text("$appLabel ${info.version_name} is available")
}

@Composable
fun UpdateText(appLabel: String, info: AppVersionResponse) {
    Text(
        if (info.changelog.isBlank()) "A new version of $appLabel is ready to install."
        else "A new version of $appLabel is ready to install.\n\n${info.changelog}"
    )
}
