package com.valratec.app.services

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.os.Build
import android.util.Log
import com.valratec.app.network.ApiService
import com.valratec.app.network.InstantAlert
import java.time.LocalDate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Today's walking minutes (from the step detector) and driving events (the screen in use while a
 * location fix says the phone moves at driving speed), and the parent's walking and driving alert
 * switches, as the latest goals set them. [inUse] tells whether the screen is on with an app in front.
 */
class MotionSafetyTracker(
    private val context: Context,
    private val api: ApiService,
    private val scope: CoroutineScope,
    private val inUse: () -> Boolean,
) : SensorEventListener {
    @Volatile var walkAlertsEnabled: Boolean = false
    @Volatile var driveAlertsEnabled: Boolean = false

    @Volatile private var day = LocalDate.now()
    @Volatile private var walkingMinutes = 0
    @Volatile private var drivingEvents = 0
    private var listening = false
    private var stepMinute = -1L
    private var stepsThisMinute = 0
    // Whether the last walking minute / the last fix found the screen in use: one stretch of use
    // while walking or driving is one event, not one per minute.
    private var usedWalking = false
    private var usedDriving = false

    // Read by the day's report, off the main thread where the counts change: a past day's reads 0.
    fun walkingMinutesToday(): Int = if (day == LocalDate.now()) walkingMinutes else 0

    fun drivingEventsToday(): Int = if (day == LocalDate.now()) drivingEvents else 0

    /** Listens to the step detector once the child has allowed physical activity; asked again each minute. */
    fun start() {
        if (listening || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                context.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) != PackageManager.PERMISSION_GRANTED)) return
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val detector = sensors.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR) ?: return
        listening = sensors.registerListener(this, detector, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun stop() {
        (context.getSystemService(Context.SENSOR_SERVICE) as SensorManager).unregisterListener(this)
        listening = false
    }

    /** One step; a minute with [STEPS_PER_WALKING_MINUTE] steps is a walking minute. */
    override fun onSensorChanged(event: SensorEvent) {
        newDayCheck()
        val minute = event.timestamp / 60_000_000_000L
        if (minute != stepMinute) {
            // A walk goes on through minutes that follow each other with enough steps.
            if (minute != stepMinute + 1 || stepsThisMinute < STEPS_PER_WALKING_MINUTE) usedWalking = false
            stepMinute = minute
            stepsThisMinute = 0
        }
        if (++stepsThisMinute != STEPS_PER_WALKING_MINUTE) return
        walkingMinutes++
        val used = inUse()
        if (used && !usedWalking && walkAlertsEnabled) alert("MEDIUM", "WALKING", "Phone used while walking")
        usedWalking = used
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    /** A location fix, as LocationSharing receives it. */
    fun onFix(location: Location) {
        // A fix without a speed (the network provider's) says nothing either way.
        if (!location.hasSpeed()) return
        val used = location.speed >= DRIVING_SPEED_MPS && inUse()
        if (used && !usedDriving) {
            newDayCheck()
            drivingEvents++
            if (driveAlertsEnabled) alert("HIGH", "DRIVING", "Screen interacted with at driving speeds")
        }
        usedDriving = used
    }

    private fun alert(level: String, category: String, reason: String) {
        scope.launch {
            try {
                api.sendInstantAlert(InstantAlert(level, category, reason))
            } catch (e: Exception) {
                Log.w("MotionSafety", "$category alert not sent: ${e.message}")
            }
        }
    }

    private fun newDayCheck() {
        if (day == LocalDate.now()) return
        // Counts first, so a report read in between sees the old day and reads 0, not old counts.
        walkingMinutes = 0
        drivingEvents = 0
        day = LocalDate.now()
    }

    companion object {
        const val STEPS_PER_WALKING_MINUTE = 20
        /** About 30 km/h: faster than a child runs or most ride a bike. */
        const val DRIVING_SPEED_MPS = 8.5f
    }
}
