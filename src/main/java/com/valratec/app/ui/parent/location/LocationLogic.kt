package com.valratec.app.ui.parent.location

import com.valratec.app.network.DeviceLocationResponse
import com.valratec.app.network.LocationFix
import com.valratec.app.network.Place
import com.valratec.app.network.PlaceEvent
import com.valratec.app.network.parseServerInstant
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.TextStyle
import java.util.Locale
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/** Suggested names for the place name field. */
val PLACE_NAME_SUGGESTIONS = listOf("Home", "School", "Practice")

const val MAX_PLACES = 10
const val MIN_PLACE_RADIUS_M = 100
const val MAX_PLACE_RADIUS_M = 1000

// Dwell detection: a run of fixes within STAY_RADIUS_M of their running
// centroid that spans at least STAY_MIN_MINUTES reads as a stay.
const val STAY_RADIUS_M = 100.0
const val STAY_MIN_MINUTES = 10L

// ── Family alarm tags ──
const val TAG_PLACE_ARRIVE = "PLACE_ARRIVE"
const val TAG_PLACE_LEAVE = "PLACE_LEAVE"

/** True for the two family place-crossing tags (arrive / leave). */
fun isPlaceAlert(tag: String?): Boolean = tag == TAG_PLACE_ARRIVE || tag == TAG_PLACE_LEAVE

/** Join a name onto a possessive, falling back to "Your child" for a blank
 *  name and never doubling an existing "'s". */
fun possessive(name: String): String {
    // Trimmed first, so a whitespace-only name also falls back.
    val n = name.trim().ifBlank { "Your child" }
    return if (n.endsWith("'s") || n.endsWith("\u2019s")) n else "$n's"
}

// --- Geometry ----------------------------------------------------------

// Haversine great-circle distance in meters.
fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = 6_371_000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2) * sin(dLat / 2) +
        cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) *
        sin(dLng / 2) * sin(dLng / 2)
    // Rounding can push a slightly above 1 or below 0, and sqrt or asin would then return NaN.
    return 2 * r * asin(sqrt(a.coerceIn(0.0, 1.0)))
}


/** The saved place whose circle contains the point, or null. Overlaps → nearest wins. */
fun placeContaining(lat: Double, lng: Double, places: List<Place>): Place? =
    places
        .map { it to distanceMeters(lat, lng, it.lat, it.lng) }
        .filter { (place, dist) -> dist <= place.radius_m }
        .minByOrNull { (_, dist) -> dist }
        ?.first

// --- Copy --------------------------------------------------------------

/** "just now", "5 min ago", "2 hr ago", "yesterday", "3 days ago". */
fun relativeTimeText(then: Instant, now: Instant): String {
    val secs = Duration.between(then, now).seconds
    return when {
        // A future timestamp gives negative seconds, which also reads "just now".
        secs < 60 -> "just now"
        secs < 3_600 -> "${secs / 60} min ago"
        secs < 86_400 -> "${secs / 3_600} hr ago"
        // Anything from 24 to 48 hours back reads "yesterday", whatever the calendar day.
        secs < 172_800 -> "yesterday"
        else -> "${secs / 86_400} days ago"
    }
}

/**
 * Human accuracy phrase from a device-reported horizontal accuracy in
 * meters: "accurate to 15 m", "accurate to 3.2 km". Null when absent /
 * bogus so callers can omit the clause rather than print junk.
 */
fun accuracyText(accuracyM: Float?): String? {
    val a = accuracyM
    // NaN fails the <= 0 test, so it needs its own check.
    if (a == null || a <= 0f || a.isNaN()) return null
    return if (a < 1_000f) {
        // Readings under 10 m keep whole metres, with a minimum of 1. Larger ones round to the
        // nearest 5: 17 gives 15, 18 gives 20.
        val rounded = when {
            a < 10f -> a.roundToInt().coerceAtLeast(1)  // "accurate to 5 m"
            else -> ((a / 5f).roundToInt()) * 5          // "accurate to 15 m"
        }
        "accurate to $rounded m"
    } else {
        "accurate to ${String.format(Locale.US, "%.1f", a / 1_000f)} km"
    }
}

/**
 * One honesty line: "<name>'s phone · updated 2 min ago · accurate to 15 m".
 */
fun fixHeadline(name: String, fix: LocationFix, now: Instant): String {
    val parts = mutableListOf("${possessive(name)} phone")
    // An unparseable timestamp drops the "updated" clause instead of failing.
    parseServerInstant(fix.recorded_at)?.let { parts += "updated ${relativeTimeText(it, now)}" }
    accuracyText(fix.accuracy_m)?.let { parts += it }
    return parts.joinToString(" \u00b7 ")
}

/** Clock time for the paused-until notice. */
fun clockTime(instant: Instant, zone: ZoneId, locale: Locale = Locale.getDefault()): String =
    DateTimeFormatter.ofPattern("h:mm a", locale).withZone(zone).format(instant)

/**
 * The single explanatory line under the parent's map, or null when the data
 * is simply normal. Priority: Quiet Perch pause > device location off > no
 * fix yet > foreground-only permission caveat. All copy says "phone", never
 * a device model.
 */
fun locationStatusNotice(
    resp: DeviceLocationResponse,
    name: String,
    zone: ZoneId,
    locale: Locale = Locale.getDefault(),
): String? {
    val who = possessive(name)
    // Branch order sets priority: a paused response shows the pause even when it has no fix.
    return when {
        resp.paused -> {
            val until = parseServerInstant(resp.paused_until)
            if (until != null) "Paused for a Quiet Perch (private break) until " +
                clockTime(until, zone, locale)
            else "Paused for a Quiet Perch (private break)"
        }
        // Compared to false so an unknown (null) state does not claim location is off.
        resp.device_location_on == false -> "Location is switched off on $who phone"
        resp.latest == null -> "Location isn't shared yet. Open Oak Fledge on $who phone and turn on location."
        resp.permission == "none" || resp.permission == "foreground" ->
            "Only shared while the app is open on $who phone — ask them to choose Allow all the time"
        else -> null
    }
}

// --- Timeline model ----------------------------------------------------

/** Device history day-picker: Today, Yesterday, then weekday names. */
fun historyDays(
    today: LocalDate,
    count: Int = 7,
    locale: Locale = Locale.getDefault(),
): List<Pair<LocalDate, String>> = (0 until count).map { back ->
    val day = today.minusDays(back.toLong())
    val label = when (back) {
        0 -> "Today"
        1 -> "Yesterday"
        else -> day.dayOfWeek.getDisplayName(TextStyle.FULL, locale)
    }
    day to label
}

/** ISO date string (yyyy-MM-dd) for the history request. */
fun apiDate(day: LocalDate): String = day.toString()

/** Time-of-day range: "8:15\u20139:40 AM" (AM/PM dropped on the start when
 * both ends share a half-day). */
fun timeRangeText(start: Instant, end: Instant, zone: ZoneId, locale: Locale = Locale.getDefault()): String {
    val s = start.atZone(zone)
    val e = end.atZone(zone)
    // The date check keeps "9:00–10:00 AM" from hiding that the range spans two days.
    val sameHalf = (s.hour < 12) == (e.hour < 12) && s.toLocalDate() == e.toLocalDate()
    val startPattern = if (sameHalf) "h:mm" else "h:mm a"
    val startTxt = DateTimeFormatter.ofPattern(startPattern, locale).format(s)
    val endTxt = DateTimeFormatter.ofPattern("h:mm a", locale).format(e)
    return "$startTxt\u2013$endTxt"
}

/** Parse + order raw fixes for the timeline builder, dropping corrupt times. */
fun List<LocationFix>.toTimedPoints(): List<TimedPoint> =
    mapNotNull { f ->
        parseServerInstant(f.recorded_at)?.let { TimedPoint(f.lat, f.lng, it) }
    }.sortedBy { it.at }

/**
 * Detected stays. A stay is a contiguous fix run that stays within
 * [radiusM] of its running centroid for at least [minMinutes]; it is
 * tagged with the saved place containing its centroid, if any.
 */
fun computeStays(
    points: List<TimedPoint>,
    places: List<Place>,
    radiusM: Double = STAY_RADIUS_M,
    minMinutes: Long = STAY_MIN_MINUTES,
): List<Stay> {
    val stays = ArrayList<Stay>()
    var group = mutableListOf<TimedPoint>()
    var cLat = 0.0
    var cLng = 0.0
    fun closeGroup() {
        val first = group.firstOrNull() ?: return
        val last = group.last()
        // toMinutes truncates, so 9 min 59 s counts as 9 and misses a 10-minute minimum. A
        // single-fix run has zero dwell.
        val dwell = Duration.between(first.at, last.at).toMinutes()
        if (dwell >= minMinutes) {
            stays += Stay(first.at, last.at, cLat, cLng, placeContaining(cLat, cLng, places))
        }
        group = mutableListOf()
    }
    // Sorted here too, so callers may pass points in any order.
    points.sortedBy { it.at }.forEach { p ->
        if (group.isEmpty() || distanceMeters(cLat, cLng, p.lat, p.lng) <= radiusM) {
            group.add(p)
            val n = group.size
            // Incremental mean of the run: with n = 1 this sets the centroid to the point itself,
            // discarding any stale value. Example: centroid 10.0 over one fix, new fix 10.2, n = 2
            // gives 10.1.
            cLat += (p.lat - cLat) / n  // centroid collapses GPS jitter
            cLng += (p.lng - cLng) / n
        } else {
            // The fix that broke the run is not dropped; it seeds the next run, so the centroid
            // restarts at that fix.
            closeGroup()
            group.add(p)
            cLat = p.lat
            cLng = p.lng
        }
    }
    // Closes the trailing run, which no later out-of-range fix would otherwise end.
    closeGroup()
    return stays
}

/**
 * The full timeline, oldest first: detected stays plus place arrive/leave
 * events. An event keeps its own place name, falling back to the saved
 * place's name, then "a place"; coordinates come from the saved place when
 * it still exists.
 */
fun buildTimeline(
    points: List<LocationFix>,
    events: List<PlaceEvent>,
    places: List<Place>,
): List<TimelineEntry> {
    val entries = ArrayList<TimelineEntry>()
    computeStays(points.toTimedPoints(), places).forEach { entries.add(TimelineEntry.StayEntry(it)) }
    events.forEach { evt ->
        val at = parseServerInstant(evt.recorded_at) ?: return@forEach
        // The non-null check keeps an event with no place_id from matching a place with no id.
        val place = places.firstOrNull { it.id != null && it.id == evt.place_id }
        // Any event value other than "leave" is treated as an arrival.
        entries.add(
            TimelineEntry.PlaceChange(
                at = at,
                arrived = evt.event != "leave",
                placeName = evt.place_name.ifBlank { place?.name ?: "a place" },
                lat = place?.lat,
                lng = place?.lng,
            ),
        )
    }
    // Stays are added before events, so with equal timestamps the stable sort puts the stay first.
    return entries.sortedBy { it.at }
}

/** Fallback "Near 41.88240, -87.62280" label for rows with no resolved name. */
fun coordinatesText(lat: Double, lng: Double): String =
    "Near ${String.format(Locale.US, "%.5f", lat)}, ${String.format(Locale.US, "%.5f", lng)}"

/** Extract the place name from a notification reason: "<name> arrived at
 * School." → "School", "<name> left School." → "School". A reason without
 * either marker is returned as is. */
fun placeNameFromReason(reason: String?): String? {
    // Only one trailing period is removed.
    val trimmed = reason?.trim()?.removeSuffix(".")?.trim().orEmpty()
    if (trimmed.isEmpty()) return null
    val lower = trimmed.lowercase()
    for (marker in listOf("arrived at ", "left ")) {
        val idx = lower.indexOf(marker)
        // The marker must start a word, so a name ending in "left" is not split. "arrived at " is
        // tried first, so "Sam arrived at Left Field." yields "Left Field".
        if (idx >= 0 && (idx == 0 || lower[idx - 1] == ' ')) {
            // A marker with nothing after it yields null, which callers replace with their own
            // fallback.
            return trimmed.substring(idx + marker.length).trim().ifBlank { null }
        }
    }
    return trimmed
}

/** Phone-log row title for PLACE_ARRIVE / PLACE_LEAVE:
 * "<device> arrived at School" / "<device> left School". An empty reason
 * or one with no name after the marker reads "a saved place". */
fun placeAlertTitle(tag: String?, device: String, reason: String?): String {
    val place = placeNameFromReason(reason) ?: "a saved place"
    return if (tag == TAG_PLACE_LEAVE) "$device left $place" else "$device arrived at $place"
}

/** A stay's identity on the timeline and in the address cache. */
fun stayKey(stay: Stay): String = "${stay.start}|${stay.lat}|${stay.lng}"
