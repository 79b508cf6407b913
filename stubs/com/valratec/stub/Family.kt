// A stand-in for the app's backend server, which cannot be had here: its in-memory state (parents,
// tokens, pairing codes, child devices, alerts, allowlist) and the endpoints for accounts, pairing,
// devices, alerts, goals, heartbeats and the allowlist. Only what the app's ApiService calls.
package com.valratec.stub

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.security.SecureRandom
import java.time.Clock
import java.time.Duration
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.TreeMap

internal sealed interface Principal
internal data class ParentLogin(val parentId: String) : Principal
internal data class DeviceLogin(val deviceId: String) : Principal

internal class Parent(val id: String, val email: String, val password: String)

internal class PairingCode(val parentId: String, val expiresAt: Instant, val request: JsonObject)

internal class Device(val id: String, val parentId: String, var name: String, val registeredAt: Instant, val parentCodeSecret: String) {
    var aiOptIn = false
    var lastPing: Instant? = null
    /** The last heartbeat body: its keys are DeviceResponse's posture keys. */
    var posture: JsonObject? = null
    /** The parent's goals as saved, in UpdateGoalsPayload's keys. */
    var goals: JsonObject? = null
    var blockedSites = JsonArray()
    var siteLimits = JsonArray()
    var extraTimeUntil: Instant? = null
    var privacyUntil: Instant? = null
    var guardUnlockUntil: Instant? = null
    val reports = TreeMap<LocalDate, JsonObject>()
    val visits = ArrayList<Visit>()
    val fixes = ArrayList<Fix>()
    val placeEvents = ArrayList<PlaceEventRecord>()
    var places = JsonArray()
    var placesRev = 0L
    var locateRequestedAt: Instant? = null
    /** The location permission and switch as the phone's last upload told them. */
    var locationPermission: String? = null
    var locationOn: Boolean? = null
    var screenshotRequestedAt: Instant? = null
    var apps: JsonArray? = null
    var appsUpdatedAt: Instant? = null
    val screenChecks = ArrayList<ScreenCheck>()
}

internal class Alert(
    val id: String,
    val deviceId: String,
    val riskLevel: String,
    val tag: String,
    val reason: String,
    val rawContent: String?,
    val createdAt: Instant,
    val packageName: String? = null,
    var screenshotId: String? = null,
) {
    var archived = false
}

internal class AllowRule(
    val id: String,
    val parentId: String,
    val deviceId: String?,
    val pattern: String,
    val ruleType: String,
    val reason: String?,
    val createdAt: Instant,
)

internal class Visit(val domain: String, val url: String, val at: Instant, val seconds: Long, val blocked: Boolean)
internal class Fix(val lat: Double, val lng: Double, val accuracy: Double?, val at: Instant)
internal class PlaceEventRecord(val placeId: String, val placeName: String, val event: String, val at: Instant)
internal class ScreenCheck(val id: String, val at: Instant, val tag: String?, val reason: String?, val packageName: String?, val image: ByteArray)

internal val OK = mapOf("ok" to true)

internal class Family(private val clock: () -> Clock, private val serverUrl: () -> String) {
    val parents = LinkedHashMap<String, Parent>()
    val devices = LinkedHashMap<String, Device>()
    private val tokens = HashMap<String, Principal>()
    private val codes = HashMap<String, PairingCode>()
    val alerts = ArrayList<Alert>()
    private val allowRules = ArrayList<AllowRule>()
    /** Push tokens by the bearer token that registered them, so sign-out drops only its own. */
    val fcmTokens = HashMap<String, String>()
    val logs = ArrayList<Pair<Principal, JsonElement>>()
    private val random = SecureRandom()
    private var sequence = 0

    fun nextId(prefix: String) = "$prefix-${++sequence}"
    fun now(): Instant = clock().instant()
    fun today(): LocalDate = LocalDate.now(clock())
    fun dayOf(instant: Instant): LocalDate = LocalDate.ofInstant(instant, clock().zone)
    fun iso(instant: Instant?): String? = instant?.truncatedTo(ChronoUnit.MILLIS)?.toString()

    fun principal(token: String?): Principal? = token?.let { tokens[it] }

    private fun issue(principal: Principal): String {
        val bytes = ByteArray(24).also(random::nextBytes)
        val token = bytes.joinToString("") { "%02x".format(it) }
        tokens[token] = principal
        return token
    }

    /** A [until] still ahead of now, else null: grants that ran out are not reported. */
    fun active(until: Instant?): Instant? = until?.takeIf { it.isAfter(now()) }

    /** The parent's device named by the {id} path value; another family's device reads as missing. */
    fun ownDevice(c: Call): Device =
        devices[c.param("id")]?.takeIf { it.parentId == c.parent?.id }
            ?: throw HttpError(404, "That device couldn't be found")

    // ── Accounts ────────────────────────────────────────────────────────────

    private fun credentials(c: Call): Pair<String, String> {
        val body = c.obj()
        val email = body.str("email")?.trim()?.lowercase().orEmpty()
        val password = body.str("password").orEmpty()
        if (email.isEmpty() || password.isEmpty()) throw HttpError(400, "Enter your email and a password")
        return email to password
    }

    fun register(c: Call): Any {
        val (email, password) = credentials(c)
        if (parents.values.any { it.email == email }) throw HttpError(409, "An account with this email already exists")
        val parent = Parent(nextId("parent"), email, password)
        parents[parent.id] = parent
        return mapOf("token" to issue(ParentLogin(parent.id)))
    }

    fun login(c: Call): Any {
        val (email, password) = credentials(c)
        // One answer for an unknown e-mail and a wrong password, so accounts can't be probed.
        val parent = parents.values.firstOrNull { it.email == email && it.password == password }
            ?: throw HttpError(401, "Invalid email or password")
        return mapOf("token" to issue(ParentLogin(parent.id)))
    }

    fun deleteAccount(c: Call): Any {
        val parent = c.parent!!
        devices.values.filter { it.parentId == parent.id }.forEach(::removeDevice)
        allowRules.removeIf { it.parentId == parent.id }
        codes.values.removeIf { it.parentId == parent.id }
        dropTokens { it == ParentLogin(parent.id) }
        parents.remove(parent.id)
        return OK
    }

    private fun dropTokens(which: (Principal) -> Boolean) {
        val gone = tokens.filterValues(which).keys
        tokens.keys.removeAll(gone)
        fcmTokens.keys.removeAll(gone)
    }

    fun registerFcmToken(c: Call): Any {
        val push = c.obj().str("token")?.trim().orEmpty()
        if (push.isEmpty()) throw HttpError(400, "Missing push token")
        fcmTokens[c.token!!] = push
        return OK
    }

    fun deleteFcmToken(c: Call): Any {
        fcmTokens.remove(c.token!!)
        return OK
    }

    fun uploadLogs(c: Call): Any {
        val who = principal(c.token)!!
        val lines = c.array()
        lines.forEach { logs += who to it }
        return mapOf("ok" to true, "count" to lines.size())
    }

    // ── Pairing ─────────────────────────────────────────────────────────────

    fun generateCode(c: Call): Any {
        val now = now()
        codes.values.removeIf { !it.expiresAt.isAfter(now) }
        var code: String
        do code = "%06d".format(random.nextInt(1_000_000)) while (code in codes)
        codes[code] = PairingCode(c.parent!!.id, now.plus(PAIRING_CODE_LIFETIME), c.obj())
        return mapOf("code" to code, "expires_at" to iso(now.plus(PAIRING_CODE_LIFETIME)))
    }

    fun pair(c: Call): Any {
        val body = c.obj()
        val code = body.str("code")?.trim().orEmpty()
        // Taken out on first use, so a used code reads like an unknown one.
        val pairing = codes.remove(code)
        if (pairing == null || !pairing.expiresAt.isAfter(now()) || pairing.parentId !in parents) {
            throw HttpError(400, "Invalid or expired pairing code")
        }
        val name = body.str("device_name")?.trim().orEmpty().ifEmpty { "Child Device" }
        val device = Device(nextId("device"), pairing.parentId, name, now(), newParentCodeSecret())
        device.aiOptIn = pairing.request.bool("gemini_ai_opt_in") ?: false
        devices[device.id] = device
        return mapOf("token" to issue(DeviceLogin(device.id)))
    }

    /** 20 random bytes in RFC 4648 base32, the form ParentCode decodes. */
    private fun newParentCodeSecret(): String {
        val bytes = ByteArray(20).also(random::nextBytes)
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        val out = StringBuilder()
        var buffer = 0
        var bits = 0
        for (b in bytes) {
            buffer = (buffer shl 8) or (b.toInt() and 0xFF)
            bits += 8
            while (bits >= 5) {
                out.append(alphabet[(buffer shr (bits - 5)) and 31])
                bits -= 5
            }
        }
        return out.toString()
    }

    // ── Devices ─────────────────────────────────────────────────────────────

    fun listDevices(c: Call): Any {
        val date = dateParam(c)
        return devices.values.filter { it.parentId == c.parent!!.id }.map { deviceJson(it, date) }
    }

    private fun deviceJson(d: Device, date: LocalDate): Map<String, Any?> {
        val last = d.screenChecks.lastOrNull()
        val json = linkedMapOf<String, Any?>(
            "id" to d.id,
            "name" to d.name,
            "registered_at" to iso(d.registeredAt),
            "last_ping" to (iso(d.lastPing) ?: ""),
            "is_online" to (d.lastPing?.let { Duration.between(it, now()) < ONLINE_WINDOW } ?: false),
            "last_screenshot_at" to iso(last?.at),
            "screenshots_count_today" to d.screenChecks.count { dayOf(it.at) == date },
            "last_screenshot_url" to last?.let { screenshotUrl(it.id) },
            "last_screenshot_tag" to last?.tag,
            "last_screenshot_reason" to last?.reason,
            "gemini_ai_opt_in" to d.aiOptIn,
        )
        // Before the first heartbeat the flags stay out, and the app reads them as enabled.
        d.posture?.let { p -> POSTURE_KEYS.forEach { key -> p.value(key)?.let { json[key] = it } } }
        return json
    }

    fun screenshotUrl(id: String) = "${serverUrl()}screenshots/$id"

    fun renameDevice(c: Call): Any {
        val device = ownDevice(c)
        val name = c.obj().str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw HttpError(400, "Enter a name for this device")
        device.name = name
        return mapOf("ok" to true, "name" to name)
    }

    fun deleteDevice(c: Call): Any {
        removeDevice(ownDevice(c))
        return OK
    }

    /** The child phone's token stops working at once, so it falls back to pairing. */
    private fun removeDevice(d: Device) {
        devices.remove(d.id)
        alerts.removeIf { it.deviceId == d.id }
        allowRules.removeIf { it.deviceId == d.id }
        dropTokens { it == DeviceLogin(d.id) }
    }

    /** A list left out (null) keeps what was saved, as WebActivityScreen sends only what it edited. */
    fun updateSiteRules(c: Call): Any {
        val device = ownDevice(c)
        val body = c.obj()
        body.array("blocked_sites")?.let { device.blockedSites = it.deepCopy() }
        body.array("site_limits")?.let { device.siteLimits = it.deepCopy() }
        return mapOf("ok" to true, "blocked_sites" to device.blockedSites, "site_limits" to device.siteLimits)
    }

    fun parentCode(c: Call): Any = mapOf("secret" to ownDevice(c).parentCodeSecret)

    fun guardUnlock(c: Call): Any {
        val device = ownDevice(c)
        val minutes = c.obj().int("minutes") ?: 15
        if (minutes !in 1..MAX_GRANT_MINUTES) throw HttpError(400, "Minutes must be between 1 and $MAX_GRANT_MINUTES")
        device.guardUnlockUntil = now().plus(Duration.ofMinutes(minutes.toLong()))
        return mapOf("unlocked_until" to iso(device.guardUnlockUntil))
    }

    fun updateAiConsent(c: Call): Any {
        val device = ownDevice(c)
        device.aiOptIn = c.obj().bool("gemini_ai_opt_in") ?: false
        return mapOf("ok" to true, "gemini_ai_opt_in" to device.aiOptIn)
    }

    /** The child's report of itself; the answer hands back what the parent decided meanwhile. */
    fun heartbeat(c: Call): Any {
        val device = c.device!!
        val body = c.obj()
        val posture = device.posture ?: JsonObject()
        POSTURE_KEYS.forEach { key -> body.value(key)?.let { posture.add(key, it) } }
        device.posture = posture
        return linkedMapOf(
            "guard_unlock_until" to iso(active(device.guardUnlockUntil)),
            "parent_code_secret" to device.parentCodeSecret,
            "privacy_break_until" to iso(active(device.privacyUntil)),
            "extra_time_until" to iso(active(device.extraTimeUntil)),
            "locate_requested_at" to iso(device.locateRequestedAt),
            "screenshot_requested_at" to iso(device.screenshotRequestedAt),
        )
    }

    // ── Goals ───────────────────────────────────────────────────────────────

    /**
     * Limits and bedtime are replaced as sent (an absent one was cleared); lists, switches and
     * the reminder keep their saved value when absent, as the goals screen leaves out
     * always_allowed when it didn't change it.
     */
    fun updateGoals(c: Call): Any {
        val device = ownDevice(c)
        val body = c.obj()
        val goals = device.goals?.deepCopy() ?: JsonObject()
        for (key in REPLACED_GOAL_KEYS) {
            val sent = body.value(key)
            if (sent != null) goals.add(key, sent) else goals.remove(key)
        }
        for (key in KEPT_GOAL_KEYS) body.value(key)?.let { goals.add(key, it) }
        goals.addProperty("is_active", body.bool("is_active") ?: true)
        device.goals = goals
        return OK
    }

    /** DeviceGoalsSummary: the saved goals plus site rules and the grants still running. */
    fun goalsSummary(d: Device): Map<String, Any?>? {
        val g = d.goals
        val nothingSet = g == null && d.blockedSites.size() == 0 && d.siteLimits.size() == 0 &&
            active(d.extraTimeUntil) == null && active(d.privacyUntil) == null
        if (nothingSet) return null
        return linkedMapOf(
            "daily_screen_time_limit_minutes" to g?.int("daily_screen_time_limit_minutes"),
            "social_limit_minutes" to g?.int("social_limit_minutes"),
            "wind_down_start" to g?.str("wind_down_start"),
            "wind_down_end" to g?.str("wind_down_end"),
            "is_active" to (g?.bool("is_active") ?: false),
            "walk_alerts_enabled" to (g?.bool("walk_alerts_enabled") ?: false),
            "drive_alerts_enabled" to (g?.bool("drive_alerts_enabled") ?: false),
            "app_limits" to (g?.array("app_limits") ?: JsonArray()),
            "category_limits" to (g?.value("category_limits") ?: JsonObject()),
            "privacy_until" to iso(active(d.privacyUntil)),
            "blocked_sites" to d.blockedSites,
            "site_limits" to d.siteLimits,
            "extra_time_until" to iso(active(d.extraTimeUntil)),
            "limit_modes" to (g?.value("limit_modes") ?: JsonObject()),
            "always_allowed" to (g?.array("always_allowed") ?: JsonArray()),
            "reminder_minutes" to (g?.int("reminder_minutes") ?: 5),
        )
    }

    /** A goal that counts: the goals are switched on and the limit is a positive number. */
    fun activeLimit(d: Device, key: String): Int? =
        d.goals?.takeIf { it.bool("is_active") != false }?.int(key)?.takeIf { it > 0 }

    // ── Alerts ──────────────────────────────────────────────────────────────

    fun addAlert(
        d: Device, level: String, tag: String, reason: String, raw: String? = null,
        packageName: String? = null, screenshotId: String? = null,
    ): Alert = Alert(nextId("alert"), d.id, level, tag, reason, raw, now(), packageName, screenshotId).also { alerts += it }

    /** InstantAlert: alert_level, category, recommendation and the optional summary. */
    fun instantAlert(c: Call): Any {
        val body = c.obj()
        val level = body.str("alert_level")?.trim()?.uppercase()
        val category = body.str("category")?.trim()
        if (level.isNullOrEmpty() || category.isNullOrEmpty()) throw HttpError(400, "alert_level and category are required")
        val alert = addAlert(c.device!!, level, category, body.str("recommendation").orEmpty(), body.str("summary")?.ifBlank { null })
        return mapOf("ok" to true, "id" to alert.id)
    }

    private fun alertJson(a: Alert): Map<String, Any?> = linkedMapOf(
        "id" to a.id,
        "device_id" to a.deviceId,
        "device_name" to devices[a.deviceId]?.name,
        "risk_level" to a.riskLevel,
        "tag" to a.tag,
        "reason" to a.reason,
        "raw_content" to a.rawContent,
        "screenshot_url" to a.screenshotId?.let(::screenshotUrl),
        "created_at" to iso(a.createdAt),
        "is_archived" to a.archived,
        "package_name" to a.packageName,
    )

    fun parentAlerts(c: Call, archived: Boolean): Any = alerts
        .filter { it.archived == archived && devices[it.deviceId]?.parentId == c.parent!!.id }
        .sortedByDescending { it.createdAt }
        .map(::alertJson)

    private fun ownAlert(c: Call): Alert =
        alerts.firstOrNull { it.id == c.param("id") && devices[it.deviceId]?.parentId == c.parent!!.id }
            ?: throw HttpError(404, "That alert couldn't be found")

    /**
     * Answers a request: a more-time request gets extra time, a privacy request a privacy break,
     * for the minutes sent (GrantPayload) or else the minutes the child asked for.
     */
    fun grantAlert(c: Call): Any {
        val alert = ownAlert(c)
        val device = devices.getValue(alert.deviceId)
        val minutes = c.obj().int("minutes") ?: requestedMinutes(alert) ?: DEFAULT_GRANT_MINUTES
        if (minutes !in 1..MAX_GRANT_MINUTES) throw HttpError(400, "Minutes must be between 1 and $MAX_GRANT_MINUTES")
        alert.archived = true
        val until = when (alert.tag) {
            "EXTENSION_REQUEST" -> extend(device.extraTimeUntil, minutes).also { device.extraTimeUntil = it }
            "PRIVACY_REQUEST" -> extend(device.privacyUntil, minutes).also { device.privacyUntil = it }
            else -> return OK
        }
        return mapOf("ok" to true, "minutes" to minutes, "until" to iso(until))
    }

    /** A new grant adds to one still running rather than cutting it short. */
    private fun extend(current: Instant?, minutes: Int): Instant =
        (active(current) ?: now()).plus(Duration.ofMinutes(minutes.toLong()))

    /** The first number in the request's texts, as the app reads it ("15 min"). */
    private fun requestedMinutes(a: Alert): Int? =
        Regex("""\d+""").find("${a.rawContent ?: ""} ${a.reason}")?.value?.toIntOrNull()?.takeIf { it in 1..180 }

    fun declineAlert(c: Call): Any {
        ownAlert(c).archived = true
        return OK
    }

    fun archiveAlert(c: Call): Any {
        ownAlert(c).archived = true
        return OK
    }

    /** With always_allow the flagged app goes on the allowlist; an alert without an app has none. */
    fun markAlertSafe(c: Call): Any {
        val alert = ownAlert(c)
        alert.archived = true
        val pkg = alert.packageName?.takeIf { c.obj().bool("always_allow") == true }
        if (pkg != null && allowRules.none { it.deviceId == alert.deviceId && it.pattern == pkg }) {
            allowRules += AllowRule(nextId("allow"), c.parent!!.id, alert.deviceId, pkg, "APP", "Marked safe: ${alert.reason}", now())
        }
        return mapOf("ok" to true, "allowlisted" to (pkg != null))
    }

    // ── Allowlist ───────────────────────────────────────────────────────────

    fun allowlist(c: Call): Any = allowRules.filter { it.parentId == c.parent!!.id }.map {
        linkedMapOf(
            "id" to it.id,
            "parent_id" to it.parentId,
            "device_id" to it.deviceId,
            "device_name" to it.deviceId?.let { id -> devices[id]?.name },
            "pattern" to it.pattern,
            "rule_type" to it.ruleType,
            "reason" to it.reason,
            "created_at" to iso(it.createdAt),
        )
    }

    fun createAllowlistEntry(c: Call): Any {
        val body = c.obj()
        val pattern = body.str("pattern")?.trim().orEmpty()
        if (pattern.isEmpty()) throw HttpError(400, "Enter what to allow")
        val deviceId = body.str("device_id")?.ifBlank { null }
        if (deviceId != null && devices[deviceId]?.parentId != c.parent!!.id) throw HttpError(404, "That device couldn't be found")
        val rule = AllowRule(
            nextId("allow"), c.parent!!.id, deviceId, pattern,
            body.str("rule_type")?.ifBlank { null } ?: "APP", body.str("reason"), now(),
        )
        allowRules += rule
        return mapOf("ok" to true, "id" to rule.id)
    }

    fun deleteAllowlistEntry(c: Call): Any {
        if (!allowRules.removeIf { it.id == c.param("id") && it.parentId == c.parent!!.id }) {
            throw HttpError(404, "That entry couldn't be found")
        }
        return OK
    }

    // ── Shared ──────────────────────────────────────────────────────────────

    fun dateParam(c: Call): LocalDate = c.query["date"]?.takeIf { it.isNotBlank() }?.let {
        try {
            LocalDate.parse(it)
        } catch (e: Exception) {
            throw HttpError(400, "date must look like 2025-01-31")
        }
    } ?: today()

    companion object {
        val PAIRING_CODE_LIFETIME: Duration = Duration.ofMinutes(10)
        val ONLINE_WINDOW: Duration = Duration.ofMinutes(10)
        const val DEFAULT_GRANT_MINUTES = 15
        const val MAX_GRANT_MINUTES = 24 * 60
        val POSTURE_KEYS = listOf(
            "accessibility_enabled", "usage_stats_enabled", "device_admin_enabled",
            "battery_exemption_enabled", "app_version",
        )
        val REPLACED_GOAL_KEYS = listOf(
            "daily_screen_time_limit_minutes", "social_limit_minutes", "wind_down_start", "wind_down_end",
        )
        val KEPT_GOAL_KEYS = listOf(
            "walk_alerts_enabled", "drive_alerts_enabled", "app_limits", "category_limits",
            "limit_modes", "reminder_minutes", "always_allowed",
        )
    }
}
