package com.valratec.app

import com.valratec.app.network.AlertResponse

/** The notice after a request was granted. */
fun grantedMessage(a: AlertResponse): String = "Granted ${a.device_name ?: "Child"}'s request."
