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

    // Today's counts with their date, kept in the phone's preferences so that a restart of the
    // service counts on from them.
    private val counts = context.getSharedPreferences("motion_safety", Context.MODE_PRIVATE)
    private var listening = false
    private var stepMinute = -1L
    private var stepsThisMinute = 0
    // Whether the last walking minute / the last fix found the screen in use: one stretch of use
    // while walking or driving is one event, not one per minute.
    private var usedWalking = false
    private var usedDriving = false

    // Read by the day's report: a past day's counts read 0.
    fun walkingMinutesToday(): Int = today(KEY_WALKING)

    fun drivingEventsToday(): Int = today(KEY_DRIVING)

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
        val minute = event.timestamp / 60_000_000_000L
        if (minute != stepMinute) {
            // A walk goes on through minutes that follow each other with enough steps.
            if (minute != stepMinute + 1 || stepsThisMinute < STEPS_PER_WALKING_MINUTE) usedWalking = false
            stepMinute = minute
            stepsThisMinute = 0
        }
        if (++stepsThisMinute != STEPS_PER_WALKING_MINUTE) return
        countToday(KEY_WALKING)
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
            countToday(KEY_DRIVING)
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

    private fun today(key: String): Int =
        if (counts.getString(KEY_DAY, null) == LocalDate.now().toString()) counts.getInt(key, 0) else 0

    /** One more of [key] today; a new day starts both counts afresh. */
    private fun countToday(key: String) {
        val day = LocalDate.now().toString()
        val edit = counts.edit()
        if (counts.getString(KEY_DAY, null) != day) edit.clear().putString(KEY_DAY, day)
        edit.putInt(key, today(key) + 1).apply()
    }

    companion object {
        private const val KEY_DAY = "day"
        private const val KEY_WALKING = "walking_minutes"
        private const val KEY_DRIVING = "driving_events"
        const val STEPS_PER_WALKING_MINUTE = 20
        /** About 30 km/h: faster than a child runs or most ride a bike. */
        const val DRIVING_SPEED_MPS = 8.5f
    }
}
