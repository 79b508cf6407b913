package com.valratec.app

import androidx.compose.runtime.MutableState
import com.valratec.app.network.AppVersionResponse

/** The update check as one action, run on start and again on each return to the foreground. */
fun checkUpdateAction(
    activity: MainActivity,
    updateInfo: MutableState<AppVersionResponse?>,
): suspend () -> Unit = { activity.checkUpdate(activity, updateInfo) }

suspend fun checkUpdateLaunch(action: suspend () -> Unit) = action()
