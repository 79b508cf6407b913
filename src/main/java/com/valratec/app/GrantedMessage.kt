package com.valratec.app

import com.valratec.app.network.AlertResponse

/** The notice after a request was granted. */
fun grantedMessage(alert: AlertResponse): String = "Granted ${alert.device_name ?: "Child"}'s request."
