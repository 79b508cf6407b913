package com.valratec.app.services.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import com.valratec.app.di.NetworkEntryPoint
import com.valratec.app.network.LocationPoint
import com.valratec.app.network.LocationUploadPayload
import com.valratec.app.network.PlaceEventPayload
import com.valratec.app.services.MotionSafetyTracker
import com.valratec.app.ui.parent.location.distanceMeters
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The child's phone sharing where it is: with consent and a location permission, the system's fixes
 * are queued in [LocationStore] and uploaded, and crossing into or out of one of the family's places
 * is reported. Whatever could not be sent stays queued for the next fix.
 */
object LocationSharing {
    /** The system is asked for about one fix a minute from each provider. */
    private const val UPDATE_INTERVAL_MS = 60_000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** One send at a time, so two fixes never upload the same queued points twice. */
    private val sending = Mutex()
    @Volatile private var appContext: Context? = null
    private val listener = LocationListener { onFix(it) }
    /** The running accessibility service's tracker, which reads the phone's speed from these fixes. */
    @Volatile var motion: MotionSafetyTracker? = null

    fun hasForegroundPermission(context: Context): Boolean =
        granted(context, Manifest.permission.ACCESS_FINE_LOCATION) || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)

    fun hasFinePermission(context: Context): Boolean = granted(context, Manifest.permission.ACCESS_FINE_LOCATION)

    /** Before Android 10 a foreground grant also covers the background. */
    fun hasBackgroundPermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) hasForegroundPermission(context)
        else granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    fun setConsent(context: Context, value: Boolean) {
        LocationStore.setConsent(context, value)
        // Withdrawn consent also drops what was recorded and not sent yet.
        if (!value) LocationStore.clearPending(context)
        onPermissionChanged(context)
    }

    /** Starts or stops listening to match the consent and the permissions held now. */
    @SuppressLint("MissingPermission")
    fun onPermissionChanged(context: Context) {
        val app = context.applicationContext
        appContext = app
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        manager.removeUpdates(listener)
        if (!LocationStore.hasConsent(app) || !hasForegroundPermission(app)) return
        // GPS needs fine location; the network provider also serves a coarse grant.
        val providers = if (hasFinePermission(app)) listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        else listOf(LocationManager.NETWORK_PROVIDER)
        for (provider in providers.filter { it in manager.allProviders }) {
            manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
        }
        scope.launch { send(app, null) }
    }

    private fun onFix(location: Location) {
        val app = appContext ?: return
        if (!LocationStore.hasConsent(app)) return
        motion?.onFix(location)
        val point = LocationPoint(
            location.latitude, location.longitude, location.accuracy.takeIf { location.hasAccuracy() }, location.time,
        )
        if (!LocationPolicy.isWorthKeeping(LocationStore.lastKept(app), point)) return
        LocationStore.setLastKept(app, point)
        LocationStore.enqueue(app, listOf(point))
        scope.launch { send(app, point) }
    }

    private suspend fun send(app: Context, fix: LocationPoint?) = sending.withLock {
        val api = EntryPointAccessors.fromApplication(app, NetworkEntryPoint::class.java).apiService()
        // Places first, so a fix inside a place the parent saved a moment ago already counts.
        runCatching { api.getMyPlaces() }.getOrNull()?.takeIf { it.rev != LocationStore.placesRev(app) }?.let { fresh ->
            val kept = fresh.places.mapNotNull { it.id }.toSet()
            LocationStore.places(app).mapNotNull { it.id }.filter { it !in kept }.forEach { LocationStore.setLastPlaceEvent(app, it, null) }
            LocationStore.savePlaces(app, fresh.places, fresh.rev)
        }
        fix?.let { checkPlaces(app, it) }
        val points = LocationStore.queue(app)
        if (points.isNotEmpty() && runCatching { api.uploadLocation(LocationUploadPayload(points)) }.isSuccess) {
            LocationStore.removeFromQueue(app, points)
            LocationStore.setLastUploadAt(app, System.currentTimeMillis())
        }
        for (event in LocationStore.events(app)) {
            if (runCatching { api.sendPlaceEvent(event) }.isFailure) break
            LocationStore.removeEvent(app, event)
        }
    }

    /** Only a crossing is reported: a first fix outside a place the phone was never in says nothing. */
    private fun checkPlaces(app: Context, fix: LocationPoint) {
        for (place in LocationStore.places(app)) {
            val id = place.id ?: continue
            val inside = distanceMeters(fix.lat, fix.lng, place.lat, place.lng) <= place.radius_m
            val last = LocationStore.lastPlaceEvent(app, id)
            val event = when {
                inside && last != "arrive" -> "arrive"
                !inside && last == "arrive" -> "leave"
                else -> continue
            }
            LocationStore.setLastPlaceEvent(app, id, event)
            LocationStore.enqueueEvent(app, PlaceEventPayload(id, event, fix.recorded_at, fix.lat, fix.lng))
        }
    }

    private fun granted(context: Context, permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
