package com.valratec.app.services

/** The parent's walking and driving alert switches, as the latest goals set them. */
class MotionSafetyTracker {
    @Volatile var walkAlertsEnabled: Boolean = false
    @Volatile var driveAlertsEnabled: Boolean = false
}
