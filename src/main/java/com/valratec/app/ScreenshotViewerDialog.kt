/*
 * Shows a dialog for the screenshot held in the shared state, or nothing while that state is null.
 * The image is downloaded and decoded off the main thread into a Result. That Result picks one of
 * three views: a spinner while it is null, the image on success, or a message on failure. Closing,
 * by tapping outside or with the close button, sets the state back to null, which removes the
 * dialog on the next composition.
 */
package com.valratec.app

import android.graphics.BitmapFactory
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Shows the screenshot in [viewingScreenshotData] with its title lines; closing clears it. */
@Composable
fun ScreenshotViewerDialog(viewingScreenshotData: MutableState<ScreenshotViewerData?>) {
    // The early return means no download starts and no dialog composes while no screenshot is
    // selected.
    val data = viewingScreenshotData.value ?: return
    // Screenshot addresses need no sign-in, so a plain download serves; null while it loads.
    val image by produceState<Result<ImageBitmap>?>(null, data.screenshotUrl) {
        // The stream is opened and decoded on the IO dispatcher. Because produceState is keyed on
        // screenshotUrl, switching to another screenshot restarts the load.
        value = withContext(Dispatchers.IO) {
            // decodeStream gives null for data it can't decode. The !! turns that into an
            // exception, so runCatching records it as a failure just like a network error.
            runCatching { URL(data.screenshotUrl).openStream().use { BitmapFactory.decodeStream(it) }!!.asImageBitmap() }
        }
    }
    // Dismissal only clears the shared state; the dialog then goes away because the early return
    // above fires on the next composition.
    Dialog(onDismissRequest = { viewingScreenshotData.value = null }) {
        Surface(shape = RoundedCornerShape(20.dp), color = MaterialTheme.colorScheme.surface) {
            Column(Modifier.padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(data.topBarTitle, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                        Text(data.topBarSubtitle, style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                    IconButton(onClick = { viewingScreenshotData.value = null }) {
                        Icon(Icons.Default.Close, contentDescription = "Close")
                    }
                }
                // Copied to a local so the null check smart-casts; the delegated property itself
                // can't be smart-cast.
                val loaded = image
                when {
                    loaded == null -> CircularProgressIndicator(Modifier.padding(24.dp))
                    // getOrThrow can't throw here, since isSuccess was checked first. The title
                    // doubles as the image's accessibility description.
                    loaded.isSuccess -> Image(loaded.getOrThrow(), contentDescription = data.topBarTitle, modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp))
                    else -> Text("The screenshot couldn't be loaded.", Modifier.padding(24.dp))
                }
                // Tag and risk level appear only for alert screenshots, while the reason shows
                // whenever it isn't blank, alert or not.
                if (data.isFromAlert) Text("${data.tag} • ${data.riskLevel}", style = MaterialTheme.typography.labelSmall, fontWeight = FontWeight.Bold)
                if (data.reason.isNotBlank()) Text(data.reason, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
