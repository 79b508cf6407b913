/*
 * Keeps location-sharing state in one SharedPreferences file: a capped queue of location points, a
 * capped queue of place events, the known places with their revision, a last event string per
 * place, and single values such as consent and last upload time. Each queue change reads the whole
 * JSON list, edits it in memory and writes it back, and the object-wide @Synchronized lock stops
 * two such calls in this process from losing each other's entries. Scalar setters use apply() and
 * take no lock. A list that is missing or fails to parse reads as empty instead of throwing.
 */
package com.valratec.app.services.location

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valratec.app.network.LocationPoint
import com.valratec.app.network.Place
import com.valratec.app.network.PlaceEventPayload
import java.lang.reflect.Type

/**
 * Local store for queued location points, place events and known places.
 * Everything is kept as JSON text inside a private SharedPreferences file.
 * Changes to the point and event queues are written synchronously with
 * commit() and those methods are synchronized.
 */
object LocationStore {
    private const val PREFS = "location_sharing"
    private const val KEY_CONSENT = "consent_given"
    private const val KEY_QUEUE = "queue"
    private const val KEY_LAST_KEPT = "last_kept"
    private const val KEY_LAST_UPLOAD = "last_upload_at"
    private const val KEY_EVENTS = "place_events"
    private const val KEY_PLACES = "places"
    private const val KEY_PLACES_REV = "places_rev"
    /**
     * Prefix only: the key for a place is this text followed by its id, so each place gets its own
     * entry.
     */
    private const val KEY_PLACE_STATE = "place_state_"
    private const val KEY_STATUS = "status"
    private const val KEY_LOCATE_ANSWERED = "locate_answered_at"

    /**
     * Cap passed for the event queue; enqueue passes no cap, so the point queue gets whatever
     * limit appendCapped uses by default.
     */
    private const val MAX_EVENTS = 100

    private val gson = Gson()
    /**
     * The TypeToken keeps the generic element type, so Gson builds LocationPoint objects rather
     * than untyped maps.
     */
    private val pointsType = object : TypeToken<List<LocationPoint>>() {}.type
    private val eventsType = object : TypeToken<List<PlaceEventPayload>>() {}.type
    private val placesType = object : TypeToken<List<Place>>() {}.type

    /**
     * Going through the application context means any Context a caller passes reaches the same
     * file.
     */
    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun hasConsent(context: Context): Boolean = prefs(context).getBoolean(KEY_CONSENT, false)

    fun setConsent(context: Context, value: Boolean) {
        prefs(context).edit().putBoolean(KEY_CONSENT, value).apply()
    }

    @Synchronized
    fun queue(context: Context): List<LocationPoint> = readList(prefs(context), KEY_QUEUE, pointsType)

    @Synchronized
    fun enqueue(context: Context, points: List<LocationPoint>) {
        // An empty batch returns before any read or write.
        if (points.isEmpty()) return
        val p = prefs(context)
        val updated = LocationPolicy.appendCapped(readList(p, KEY_QUEUE, pointsType), points)
        p.edit().putString(KEY_QUEUE, gson.toJson(updated)).commit()
    }

    /**
     * Drop only the given points, leaving anything else in the queue intact.
     */
    @Synchronized
    fun removeFromQueue(context: Context, sent: Collection<LocationPoint>) {
        if (sent.isEmpty()) return
        val p = prefs(context)
        val remaining = readList<LocationPoint>(p, KEY_QUEUE, pointsType).toMutableList()
        // Each remove drops the first entry equal to the sent point, so a point queued twice but
        // sent once leaves one copy behind.
        for (point in sent) remaining.remove(point)
        p.edit().putString(KEY_QUEUE, gson.toJson(remaining)).commit()
    }

    @Synchronized
    fun replaceQueue(context: Context, points: List<LocationPoint>) {
        // Writes the list as given, with no cap applied.
        prefs(context).edit().putString(KEY_QUEUE, gson.toJson(points)).commit()
    }

    /**
     * Stored JSON that fails to parse gives null, the same as nothing stored.
     */
    fun lastKept(context: Context): LocationPoint? =
        runCatching { prefs(context).getString(KEY_LAST_KEPT, null)?.let { gson.fromJson(it, LocationPoint::class.java) } }
            .getOrNull()

    fun setLastKept(context: Context, point: LocationPoint?) {
        // A null point writes a null string, which clears the key.
        prefs(context).edit().putString(KEY_LAST_KEPT, point?.let { gson.toJson(it) }).apply()
    }

    fun lastUploadAt(context: Context): Long = prefs(context).getLong(KEY_LAST_UPLOAD, 0L)

    fun setLastUploadAt(context: Context, ms: Long) {
        prefs(context).edit().putLong(KEY_LAST_UPLOAD, ms).apply()
    }

    /** The permission and location switch last sent ("foreground/true"); null before the first. */
    fun lastStatus(context: Context): String? = prefs(context).getString(KEY_STATUS, null)

    fun setLastStatus(context: Context, status: String) {
        prefs(context).edit().putString(KEY_STATUS, status).apply()
    }

    /** The server's time of the last "Locate now" this phone answered; 0 means none. */
    fun locateAnsweredAt(context: Context): Long = prefs(context).getLong(KEY_LOCATE_ANSWERED, 0L)

    fun setLocateAnsweredAt(context: Context, ms: Long) {
        prefs(context).edit().putLong(KEY_LOCATE_ANSWERED, ms).apply()
    }

    @Synchronized
    fun events(context: Context): List<PlaceEventPayload> = readList(prefs(context), KEY_EVENTS, eventsType)

    @Synchronized
    fun enqueueEvent(context: Context, event: PlaceEventPayload) {
        val p = prefs(context)
        // Events use the explicit MAX_EVENTS cap, unlike points.
        val updated = LocationPolicy.appendCapped(readList(p, KEY_EVENTS, eventsType), listOf(event), MAX_EVENTS)
        p.edit().putString(KEY_EVENTS, gson.toJson(updated)).commit()
    }

    /** Remove one event, leaving the rest of the event queue intact. */
    @Synchronized
    fun removeEvent(context: Context, event: PlaceEventPayload) {
        val p = prefs(context)
        val remaining = readList<PlaceEventPayload>(p, KEY_EVENTS, eventsType).toMutableList()
        // Only the first equal event is removed.
        remaining.remove(event)
        p.edit().putString(KEY_EVENTS, gson.toJson(remaining)).commit()
    }

    fun places(context: Context): List<Place> = readList(prefs(context), KEY_PLACES, placesType)

    /**
     * Returns -1 until savePlaces has been called.
     */
    fun placesRev(context: Context): Long = prefs(context).getLong(KEY_PLACES_REV, -1L)

    fun savePlaces(context: Context, places: List<Place>, rev: Long) {
        // Places and revision go in one edit, so they are stored together.
        prefs(context).edit().putString(KEY_PLACES, gson.toJson(places)).putLong(KEY_PLACES_REV, rev).apply()
    }

    fun lastPlaceEvent(context: Context, placeId: String): String? =
        prefs(context).getString(KEY_PLACE_STATE + placeId, null)

    fun setLastPlaceEvent(context: Context, placeId: String, event: String?) {
        // A null event clears this place's entry.
        prefs(context).edit().putString(KEY_PLACE_STATE + placeId, event).apply()
    }

    /** Drop the queued points, queued events and the last kept point.
     * Consent, places and per-place state are kept. */
    @Synchronized
    fun clearPending(context: Context) {
        prefs(context).edit()
            .remove(KEY_QUEUE)
            .remove(KEY_EVENTS)
            .remove(KEY_LAST_KEPT)
            .commit()
    }

    @Synchronized
    fun clearAll(context: Context) {
        // Wipes every key in the file, including consent, places and per-place state that
        // clearPending keeps.
        prefs(context).edit().clear().commit()
    }

    /**
     * A missing key, malformed JSON or a literal null all end in an empty list, and null elements
     * inside the array are filtered out.
     */
    private fun <T> readList(p: android.content.SharedPreferences, key: String, type: Type): List<T> =
        runCatching { p.getString(key, null)?.let { gson.fromJson<List<T?>>(it, type) }?.filterNotNull() }.getOrNull() ?: emptyList()
}
