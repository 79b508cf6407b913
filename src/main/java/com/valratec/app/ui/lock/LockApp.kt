package com.valratec.app.ui.lock

import android.content.Intent
import androidx.compose.ui.graphics.ImageBitmap

/** An app launchable from the lock screen's app list. */
data class LockApp(
  val packageName: String,
  val label: String,
  val icon: ImageBitmap?,
  val launch: Intent,
)
