// A stand-in for the app's backend server, which cannot be had here: what child phones report
// (wellbeing days, web visits, locations and place events, installed apps, screenshots) and what
// parents read back from it. In memory; only the endpoints the app's ApiService calls.
package com.valratec.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.net.URI
import java.time.Instant
import java.time.LocalDate
import java.time.format.TextStyle
import java.util.Base64
import java.util.Locale
import java.util.UUID

private const val GOOD_DAY_SCORE = 80
private const val PICKUPS_BEFORE_PENALTY = 100
private const val ACTIVE_DAY_WALKING_MINUTES = 30
private const val NSFW_THRESHOLD = 0.7

/**
 * Epoch milliseconds as the app sends them; absent or 0 means "now". WebVisitIn doesn't name its
 * unit, so a value too small for milliseconds since 1973 is taken as seconds.
 */
internal fun Family.instantOf(epoch: Long?): Instant = when {
    epoch == null || epoch <= 0L -> now()
    epoch < 100_000_000_000L -> Instant.ofEpochSecond(epoch)
    else -> Instant.ofEpochMilli(epoch)
}

// ── Wellbeing and coaching ──────────────────────────────────────────────────

/** The day's report replaces any earlier one for that day: the phone resends running totals. */
internal fun Family.submitWellbeing(c: Call): Any {
    val device = c.device!!
    val body = c.obj()
    val date = body.str("date")?.takeIf { it.isNotBlank() }?.let {
        runCatching { LocalDate.parse(it) }.getOrNull() ?: throw HttpError(400, "date must look like 2025-01-31")
    } ?: today()
    device.reports[date] = body.deepCopy()
    return mapOf("ok" to true, "date" to date.toString(), "daily_score" to score(device, body).value)
}

internal fun Family.myWellbeing(c: Call): Any = wellbeingJson(c.device!!, dateParam(c))

internal fun Family.deviceWellbeing(c: Call): Any = wellbeingJson(ownDevice(c), dateParam(c))

private fun Family.wellbeingJson(d: Device, date: LocalDate): Map<String, Any?> {
    val report = d.reports[date]
    val score = report?.let { score(d, it) }
    val summary = report?.let { coachingText(d, it, score!!) }
    return linkedMapOf(
        "device_id" to d.id,
        "date" to date.toString(),
        "screen_time_minutes" to (report?.int("screen_time_minutes") ?: 0),
        "pickups" to (report?.int("pickups") ?: 0),
        "walking_minutes" to (report?.int("walking_minutes") ?: 0),
        "driving_events" to (report?.int("driving_events") ?: 0),
        "app_breakdown" to (report?.array("app_breakdown") ?: JsonArray()),
        // Goals are today's rules whatever day is asked: the child enforces them from here.
        "goals" to goalsSummary(d),
        "glass_box_reflection" to summary?.let { mapOf("summary" to it) },
        "daily_score" to score?.value,
        "coaching_summary" to summary,
        "hourly_usage" to (report?.array("hourly_usage") ?: JsonArray()),
        "score_is_live" to (report != null && date == today()),
        "score_factors" to (score?.factors ?: emptyList<String>()),
        "coaching_date" to report?.let { date.toString() },
    )
}

private class Score(val value: Int, val factors: List<String>)

/**
 * Every day starts at 100 (as the app's score explainer says); factor lines read
 * "Label: -26", the form parseScoreFactor splits.
 */
private fun Family.score(d: Device, report: JsonObject): Score {
    val factors = ArrayList<String>()
    var value = 100
    fun change(label: String, points: Int) {
        value += points
        factors += "$label: ${if (points >= 0) "+" else ""}$points"
    }
    val minutes = report.int("screen_time_minutes") ?: 0
    activeLimit(d, "daily_screen_time_limit_minutes")?.let { limit ->
        if (minutes > limit) change("Past daily goal", -((minutes - limit) * 50 / limit).coerceIn(1, 50))
        else factors += "Within daily goal"
    }
    activeLimit(d, "social_limit_minutes")?.let { limit ->
        val social = report.array("app_breakdown")?.objects().orEmpty()
            .filter { it.str("category").equals("social", ignoreCase = true) }
            .sumOf { it.int("minutes") ?: 0 }
        if (social > limit) change("Past social goal", -15)
    }
    val pickups = report.int("pickups") ?: 0
    if (pickups > PICKUPS_BEFORE_PENALTY) {
        change("Pickups: $pickups", -((pickups - PICKUPS_BEFORE_PENALTY) / 10 + 1).coerceAtMost(20))
    }
    if ((report.int("walking_minutes") ?: 0) >= ACTIVE_DAY_WALKING_MINUTES) change("Active day", 10)
    return Score(value.coerceIn(0, 100), factors)
}

private fun Family.coachingText(d: Device, report: JsonObject, score: Score): String {
    val minutes = report.int("screen_time_minutes") ?: 0
    val limit = activeLimit(d, "daily_screen_time_limit_minutes")
    val top = report.array("app_breakdown")?.objects()?.maxByOrNull { it.int("minutes") ?: 0 }
    return buildString {
        append("$minutes min on screen")
        if (limit != null) append(if (minutes <= limit) ", within the $limit min goal" else ", ${minutes - limit} min past the $limit min goal")
        top?.let { append("; most on ${it.str("app_name")?.ifBlank { null } ?: it.str("package_name")} (${it.int("minutes") ?: 0} min)") }
        append(". Score ${score.value}.")
    }
}

/** Consecutive good days back from today; today not reported yet doesn't break it. */
private fun Family.streak(d: Device): Int {
    var day = today().let { if (it in d.reports) it else it.minusDays(1) }
    var days = 0
    while (true) {
        val report = d.reports[day] ?: break
        if (score(d, report).value < GOOD_DAY_SCORE) break
        days++
        day = day.minusDays(1)
    }
    return days
}

internal fun Family.dailyScore(c: Call): Any = coaching(c.device!!)

internal fun Family.deviceCoaching(c: Call): Any = coaching(ownDevice(c))

/** The latest reported day up to today; the score is live only when that day is today. */
private fun Family.coaching(d: Device): Map<String, Any?> {
    val today = today()
    val date = d.reports.floorKey(today) ?: return mapOf("score_is_live" to false, "streak_days" to 0)
    val report = d.reports.getValue(date)
    val score = score(d, report)
    return linkedMapOf(
        "score" to score.value,
        "score_is_live" to (date == today),
        "coaching_summary" to coachingText(d, report, score),
        "coaching_date" to date.toString(),
        "streak_days" to streak(d),
    )
}

/** The days of the range ending on the date asked; days without a report count zero, score none. */
internal fun Family.wellbeingTrends(c: Call): Any {
    val d = ownDevice(c)
    val days = when (c.query["range"] ?: "week") {
        "week", "7d" -> 7
        "month", "30d" -> 30
        else -> throw HttpError(400, "range must be week or month")
    }
    val end = dateParam(c)
    val dates = (days - 1 downTo 0).map { end.minusDays(it.toLong()) }
    val reported = dates.mapNotNull { date -> d.reports[date]?.let { date to it } }
    val points = dates.map { date ->
        val report = d.reports[date]
        linkedMapOf(
            "date" to date.toString(),
            "day_of_week" to date.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.US),
            "screen_time_minutes" to (report?.int("screen_time_minutes") ?: 0),
            "pickups" to (report?.int("pickups") ?: 0),
            "walking_minutes" to (report?.int("walking_minutes") ?: 0),
            "driving_events" to (report?.int("driving_events") ?: 0),
            "score" to report?.let { score(d, it).value },
        )
    }
    val apps = LinkedHashMap<String, JsonObject>()
    for ((_, report) in reported) {
        for (app in report.array("app_breakdown")?.objects().orEmpty()) {
            val pkg = app.str("package_name") ?: continue
            val total = apps.getOrPut(pkg) { app.deepCopy().apply { addProperty("minutes", 0) } }
            total.addProperty("minutes", (total.int("minutes") ?: 0) + (app.int("minutes") ?: 0))
        }
    }
    return linkedMapOf(
        "points" to points,
        "top_apps" to apps.values.sortedByDescending { it.int("minutes") ?: 0 }.take(10),
        "days_count" to reported.size,
        "daily_avg_pickups" to if (reported.isEmpty()) 0 else reported.sumOf { it.second.int("pickups") ?: 0 } / reported.size,
        "latest_score" to reported.lastOrNull()?.let { score(d, it.second).value },
    )
}

// ── Web ─────────────────────────────────────────────────────────────────────

internal fun Family.uploadWebVisits(c: Call): Any {
    val device = c.device!!
    val visits = c.obj().array("visits") ?: throw HttpError(400, "visits is required")
    var stored = 0
    for (visit in visits.objects()) {
        val url = visit.str("url").orEmpty()
        val domain = (visit.str("domain")?.ifBlank { null } ?: hostOf(url))
            ?.lowercase()?.removePrefix("www.") ?: continue
        val seconds = (visit.long("duration_seconds") ?: 0L).coerceAtLeast(0L)
        device.visits += Visit(domain, url, instantOf(visit.long("started_at")), seconds, visit.bool("blocked") ?: false)
        stored++
    }
    return mapOf("ok" to true, "stored" to stored)
}

private fun hostOf(url: String): String? =
    runCatching { URI(if ("://" in url) url else "http://$url").host }.getOrNull()?.ifBlank { null }

/** Sites and pages of the range, most time first, with the rules the parent set. */
internal fun Family.webActivity(c: Call): Any {
    val device = ownDevice(c)
    val range = c.query["range"] ?: "today"
    val days = when (range) {
        "today" -> 1L
        "7d", "week" -> 7L
        "30d", "month" -> 30L
        else -> throw HttpError(400, "range must be today or 7d")
    }
    val from = today().minusDays(days - 1)
    val inRange = device.visits.filter { !dayOf(it.at).isBefore(from) }
    // A blocked site holds its domain and subdomains; a blocked page, that address only.
    val patterns = device.blockedSites.objects().mapNotNull { it.str("pattern")?.lowercase() }
    fun held(domain: String, url: String?) =
        patterns.any { it == domain || domain.endsWith(".$it") || it == url?.lowercase() }
    fun row(domain: String, url: String?, visits: List<Visit>) = linkedMapOf(
        "domain" to domain,
        "url" to url,
        "visits" to visits.size,
        "seconds" to visits.sumOf { it.seconds },
        "last_visit" to iso(visits.maxOf { it.at }),
        "was_blocked" to visits.any { it.blocked },
        "blocked" to held(domain, url),
    )
    val sites = inRange.groupBy { it.domain }.map { (domain, visits) -> row(domain, null, visits) }
    val pages = inRange.filter { it.url.isNotBlank() }.groupBy { it.url }
        .map { (url, visits) -> row(visits.first().domain, url, visits) }
    val byTime = compareByDescending<Map<String, Any?>> { it["seconds"] as Long }.thenByDescending { it["visits"] as Int }
    return linkedMapOf(
        "range" to range,
        "sites" to sites.sortedWith(byTime),
        "pages" to pages.sortedWith(byTime),
        "blocked_sites" to device.blockedSites,
        "site_limits" to device.siteLimits,
        "reminder_minutes" to (device.goals?.int("reminder_minutes") ?: 5),
    )
}

// ── Location and places ─────────────────────────────────────────────────────

internal fun Family.uploadLocation(c: Call): Any {
    val device = c.device!!
    val body = c.obj()
    val points = body.array("points") ?: throw HttpError(400, "points is required")
    body.str("permission")?.let { device.locationPermission = it }
    body.bool("device_location_on")?.let { device.locationOn = it }
    var stored = 0
    for (p in points.objects()) {
        val lat = p.double("lat")
        val lng = p.double("lng")
        if (lat == null || lng == null || lat !in -90.0..90.0 || lng !in -180.0..180.0) continue
        device.fixes += Fix(lat, lng, p.double("accuracy_m"), instantOf(p.long("recorded_at")))
        stored++
    }
    return mapOf("ok" to true, "stored" to stored)
}

private fun Family.fixJson(f: Fix) = linkedMapOf(
    "lat" to f.lat,
    "lng" to f.lng,
    "accuracy_m" to f.accuracy,
    "recorded_at" to iso(f.at),
)

internal fun Family.deviceLocation(c: Call): Any {
    val device = ownDevice(c)
    return linkedMapOf(
        "latest" to device.fixes.maxByOrNull { it.at }?.let { fixJson(it) },
        // Sharing pauses for the privacy break the parent granted.
        "paused" to (active(device.privacyUntil) != null),
        "paused_until" to iso(active(device.privacyUntil)),
        "permission" to device.locationPermission,
        "device_location_on" to device.locationOn,
        "places" to device.places,
        "locate_requested_at" to iso(device.locateRequestedAt),
    )
}

internal fun Family.locationHistory(c: Call): Any {
    val device = ownDevice(c)
    val date = dateParam(c)
    return linkedMapOf(
        "points" to device.fixes.filter { dayOf(it.at) == date }.sortedBy { it.at }.map { fixJson(it) },
        "events" to device.placeEvents.filter { dayOf(it.at) == date }.sortedBy { it.at }.map {
            linkedMapOf("place_id" to it.placeId, "place_name" to it.placeName, "event" to it.event, "recorded_at" to iso(it.at))
        },
    )
}

/** The parent's list replaces the saved one; new places get an id, and rev tells the child it changed. */
internal fun Family.savePlaces(c: Call): Any {
    val device = ownDevice(c)
    val sent = c.obj().array("places") ?: throw HttpError(400, "places is required")
    val places = JsonArray()
    for (p in sent.objects()) {
        if (p.str("name").isNullOrBlank()) throw HttpError(400, "Every place needs a name")
        places.add(p.deepCopy().apply { if (str("id").isNullOrBlank()) addProperty("id", nextId("place")) })
    }
    device.places = places
    device.placesRev++
    return placesJson(device)
}

private fun placesJson(d: Device) = linkedMapOf("places" to d.places, "rev" to d.placesRev)

internal fun Family.myPlaces(c: Call): Any = placesJson(c.device!!)

/** Kept for the parent's location answer; the child's heartbeat answer carries it to the phone. */
internal fun Family.requestLocateNow(c: Call): Any {
    val device = ownDevice(c)
    device.locateRequestedAt = now()
    return mapOf("ok" to true, "locate_requested_at" to iso(device.locateRequestedAt))
}

/** A saved place that asks for it tells the parent, in the words placeNameFromReason reads. */
internal fun Family.placeEvent(c: Call): Any {
    val device = c.device!!
    val body = c.obj()
    val event = body.str("event")?.lowercase()
    if (event != "arrive" && event != "leave") throw HttpError(400, "event must be arrive or leave")
    val placeId = body.str("place_id").orEmpty()
    val place = device.places.objects().firstOrNull { it.str("id") == placeId }
    val name = place?.str("name").orEmpty()
    device.placeEvents += PlaceEventRecord(placeId, name, event, instantOf(body.long("recorded_at")))
    val arrive = event == "arrive"
    if (place != null && place.bool(if (arrive) "notify_arrive" else "notify_leave") != false) {
        addAlert(
            device, "LOW", if (arrive) "PLACE_ARRIVE" else "PLACE_LEAVE",
            if (arrive) "${device.name} arrived at $name." else "${device.name} left $name.",
        )
    }
    return OK
}

// ── Installed apps ──────────────────────────────────────────────────────────

/** The first list is the phone as paired; apps in a later list that weren't before are new installs. */
internal fun Family.uploadInstalledApps(c: Call): Any {
    val device = c.device!!
    val apps = c.obj().array("apps") ?: throw HttpError(400, "apps is required")
    val before = device.apps?.objects()?.mapNotNull { it.str("package_name") }?.toSet()
    if (before != null) {
        apps.objects().filter { it.str("package_name").let { pkg -> !pkg.isNullOrBlank() && pkg !in before } }
            .distinctBy { it.str("package_name") }
            .forEach { app ->
                val pkg = app.str("package_name")!!
                val label = app.str("label")?.ifBlank { null } ?: pkg
                addAlert(device, "LOW", "APP_INSTALLED", "$label was installed on ${device.name}.", packageName = pkg)
            }
    }
    device.apps = apps.deepCopy()
    device.appsUpdatedAt = now()
    return OK
}

internal fun Family.installedApps(c: Call): Any {
    val device = ownDevice(c)
    return linkedMapOf("apps" to (device.apps ?: JsonArray()), "updated_at" to iso(device.appsUpdatedAt))
}

// ── Screenshots ─────────────────────────────────────────────────────────────

/** The child's heartbeat answer carries the request until the next screenshot answers it. */
internal fun Family.requestScreenshot(c: Call): Any {
    val device = ownDevice(c)
    device.screenshotRequestedAt = now()
    return mapOf("ok" to true, "requested_at" to iso(device.screenshotRequestedAt))
}

/**
 * The phone's own classifier scores decide the risk; a risky screen becomes a parent alert. A
 * check the phone took at once on a safety match is that match's risk: it goes with the alert the
 * match raised, the phone's latest one still without a screenshot.
 */
internal fun Family.uploadScreenshot(c: Call): Any {
    val device = c.device!!
    val body = c.obj()
    val image = runCatching { Base64.getMimeDecoder().decode(body.str("image_base64").orEmpty()) }.getOrNull()
    if (image == null || image.isEmpty()) throw HttpError(400, "image_base64 must hold the image")
    val explicit = body.double("local_nsfw_explicit") ?: 0.0
    val suggestive = body.double("local_nsfw_suggestive") ?: 0.0
    val matched = alerts.lastOrNull { it.deviceId == device.id && it.screenshotId == null }
        ?.takeIf { body.bool("is_immediate_safety") == true }
    val (risk, tag, reason) = when {
        explicit >= NSFW_THRESHOLD -> Triple("HIGH", "EXPLICIT", "Explicit content was likely on screen")
        suggestive >= NSFW_THRESHOLD -> Triple("MEDIUM", "SUGGESTIVE", "Suggestive content was likely on screen")
        matched != null -> Triple(matched.riskLevel, matched.tag, matched.reason)
        else -> Triple("NONE", null, null)
    }
    val pkg = body.str("package_name")?.ifBlank { null }
    // A random id: the image address is fetched by an image loader that sends no token.
    val check = ScreenCheck(UUID.randomUUID().toString(), instantOf(body.long("timestamp")), tag, reason, pkg, image)
    device.screenChecks += check
    device.screenshotRequestedAt = null
    if (matched != null) matched.screenshotId = check.id
    else if (tag != null && reason != null) addAlert(device, risk, tag, reason, packageName = pkg, screenshotId = check.id)
    return linkedMapOf(
        "status" to "ok",
        "risk_level" to risk,
        "tag" to tag,
        "reason" to reason,
        "alerted" to (tag != null),
        "screenshot_url" to screenshotUrl(check.id),
    )
}

internal fun Family.screenChecks(c: Call): Any = ownDevice(c).screenChecks.sortedByDescending { it.at }.map {
    linkedMapOf(
        "url" to screenshotUrl(it.id),
        "created_at" to iso(it.at),
        "tag" to it.tag,
        "reason" to it.reason,
        "package_name" to it.packageName,
    )
}

internal fun Family.screenshotImage(c: Call): Any {
    val check = devices.values.asSequence().flatMap { it.screenChecks }.firstOrNull { it.id == c.param("id") }
        ?: throw HttpError(404, "No such screenshot")
    val png = check.image.size > 3 && check.image[1] == 'P'.code.toByte() && check.image[2] == 'N'.code.toByte()
    return Raw(if (png) "image/png" else "image/jpeg", check.image)
}
