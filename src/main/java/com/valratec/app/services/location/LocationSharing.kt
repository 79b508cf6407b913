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
import androidx.core.location.LocationManagerCompat
import com.valratec.app.di.NetworkEntryPoint
import com.valratec.app.network.LocationPoint
import com.valratec.app.network.LocationUploadPayload
import com.valratec.app.network.PlaceEventPayload
import com.valratec.app.services.MotionSafetyTracker
import com.valratec.app.ui.parent.location.distanceMeters
import com.valratec.app.utils.PrivacyBreak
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
 * is reported. Whatever could not be sent stays queued for the next fix. Nothing is recorded during a
 * privacy break (Quiet Perch), as the disclosure says.
 */
object LocationSharing {
    /** The system is asked for about one fix a minute from each provider. */
    private const val UPDATE_INTERVAL_MS = 60_000L

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** One send at a time, so two fixes never upload the same queued points twice. */
    private val sending = Mutex()
    @Volatile private var appContext: Context? = null
    private val listener = LocationListener { onFix(it) }
    private val locateListener = LocationListener { onAskedFix(it) }
    /** Whether [listener] gets the system's fixes, as [onPermissionChanged] last left it. */
    @Volatile private var listening = false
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
        val manager = manager(app)
        manager.removeUpdates(listener)
        listening = LocationStore.hasConsent(app) && hasForegroundPermission(app)
        if (!listening) return
        for (provider in providers(app, manager)) {
            manager.requestLocationUpdates(provider, UPDATE_INTERVAL_MS, 0f, listener, Looper.getMainLooper())
        }
        scope.launch { send(app, null) }
    }

    /**
     * Each heartbeat: a parent's "Locate now" not taken in yet asks the system for a fix at once, a
     * permission given or taken back starts or stops sharing, and a changed permission or location
     * switch goes to the parent without waiting for a fix.
     */
    @SuppressLint("MissingPermission")
    fun onHeartbeat(context: Context, locateRequestedAt: Long?) {
        val app = context.applicationContext
        appContext = app
        if (!LocationStore.hasConsent(app)) return
        // Allowed or taken back in the phone's settings, with the app's screens closed.
        if (hasForegroundPermission(app) != listening) onPermissionChanged(app)
        if (status(app) != LocationStore.lastStatus(app)) scope.launch { send(app, null) }
        if (locateRequestedAt == null || locateRequestedAt <= LocationStore.locateAnsweredAt(app)) return
        // Asked during a privacy break, which records no fix, it waits until the break is over.
        PrivacyBreak.init(app)
        if (PrivacyBreak.isActive()) return
        val manager = manager(app)
        for (provider in providers(app, manager)) manager.requestSingleUpdate(provider, locateListener, Looper.getMainLooper())
        LocationStore.setLocateAnsweredAt(app, locateRequestedAt)
    }

    /** The first provider to answer "Locate now" does; the other's request is dropped. */
    private fun onAskedFix(location: Location) {
        appContext?.let { manager(it).removeUpdates(locateListener) }
        onFix(location, asked = true)
    }

    private fun onFix(location: Location, asked: Boolean = false) {
        val app = appContext ?: return
        PrivacyBreak.init(app)
        if (!LocationStore.hasConsent(app) || PrivacyBreak.isActive()) return
        motion?.onFix(location)
        val point = LocationPoint(
            location.latitude, location.longitude, location.accuracy.takeIf { location.hasAccuracy() }, location.time,
        )
        val last = LocationStore.lastKept(app)
        // The parent asked for this one, so it goes even close to the last; the same fix never twice.
        if (!LocationPolicy.isWorthKeeping(last, point) && !(asked && point.recorded_at > (last?.recorded_at ?: 0L))) return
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
        val status = status(app)
        // The permission and location switch go with every upload, and alone when they changed.
        if ((points.isNotEmpty() || status != LocationStore.lastStatus(app)) &&
            runCatching { api.uploadLocation(LocationUploadPayload(points, permission(app), locationOn(app))) }.isSuccess) {
            LocationStore.removeFromQueue(app, points)
            LocationStore.setLastUploadAt(app, System.currentTimeMillis())
            LocationStore.setLastStatus(app, status)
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

    private fun manager(app: Context) = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** GPS needs fine location; the network provider also serves a coarse grant. */
    private fun providers(app: Context, manager: LocationManager) = when {
        hasFinePermission(app) -> listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
        hasForegroundPermission(app) -> listOf(LocationManager.NETWORK_PROVIDER)
        else -> emptyList()
    }.filter { it in manager.allProviders }

    /** As the parent's status lines read it. */
    private fun permission(app: Context) = when {
        hasBackgroundPermission(app) -> "background"
        hasForegroundPermission(app) -> "foreground"
        else -> "none"
    }

    private fun locationOn(app: Context) = LocationManagerCompat.isLocationEnabled(manager(app))

    private fun status(app: Context) = "${permission(app)}/${locationOn(app)}"

    private fun granted(context: Context, permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}
