// A stand-in for the app's backend server (network/ApiService.kt), which cannot be had here.
// Everything lives in memory, per instance; it serves only the endpoints the app calls, and every
// answer is computed from what was sent to it before. This file: start/stop, the request log, the
// route table, bearer-token checks and the JSON plumbing.
package com.valratec.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.Clock
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendStub {

    /** One request as it arrived: [path] keeps its query, [token] is the bearer token or null. */
    data class Received(
        val method: String,
        val path: String,
        val body: String,
        val token: String?,
        val status: Int,
    )

    /** What GET /api/version and the version.json manifest answer; the app's own build by default. */
    @Volatile var versionCode: Int = 95
    @Volatile var versionName: String = "1.12.1"
    @Volatile var changelog: String = ""
    /** Null points the download at this server, so a newer version is offered with a usable URL. */
    @Volatile var apkUrl: String? = null

    /** "Today", pairing-code expiry, grants and online status all follow this clock. */
    @Volatile var clock: Clock = Clock.systemDefaultZone()

    private val log = CopyOnWriteArrayList<Received>()

    /** Every request so far, oldest first. */
    val received: List<Received> get() = log.toList()

    /** The last request to [path] (compared without its query), optionally of one [method]. */
    fun lastTo(path: String, method: String? = null): Received? = log.lastOrNull {
        it.path.substringBefore('?') == path && (method == null || it.method.equals(method, ignoreCase = true))
    }

    private var server: HttpServer? = null
    private var pool: ExecutorService? = null

    val port: Int get() = server?.address?.port ?: error("BackendStub is not started")

    /** The base URL the app's server setting takes, with its trailing slash. */
    val url: String get() = "http://127.0.0.1:$port/"

    private val family = Family({ clock }, { url })
    private val routes = routeTable(family)

    fun start(): BackendStub {
        check(server == null) { "BackendStub is already started" }
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        // Daemon threads, so a test that forgets stop() doesn't keep the JVM alive.
        val p = Executors.newCachedThreadPool { r -> Thread(r, "backend-stub").apply { isDaemon = true } }
        s.executor = p
        s.createContext("/") { exchange -> serve(exchange) }
        s.start()
        server = s
        pool = p
        return this
    }

    fun stop() {
        server?.stop(0)
        pool?.shutdownNow()
        server = null
        pool = null
    }

    private fun versionManifest(): Map<String, Any?> = linkedMapOf(
        "version_code" to versionCode,
        "version_name" to versionName,
        "apk_url" to (apkUrl ?: "${url}downloads/OakFledge.apk"),
        "changelog" to changelog,
    )

    private fun routeTable(f: Family): List<Route> {
        val none = Who.NONE
        val parent = Who.PARENT
        val child = Who.CHILD
        val version: (Call) -> Any? = { versionManifest() }
        // Literal paths come before {id} ones of the same shape (POST /api/devices/apps).
        return listOf(
            Route("POST", "/api/auth/register", none, f::register),
            Route("POST", "/api/auth/login", none, f::login),
            Route("POST", "/api/auth/pair", none, f::pair),
            Route("GET", "/api/version", none, version),
            // CheckUpdate asks this manifest first, by an absolute URL on the storage host.
            Route("GET", "/storage/v1/object/public/downloads/version.json", none, version),
            Route("GET", "/downloads/version.json", none, version),
            Route("GET", "/screenshots/{id}", none, f::screenshotImage),

            Route("DELETE", "/api/account", parent, f::deleteAccount),
            Route("POST", "/api/auth/generate_code", parent, f::generateCode),
            Route("POST", "/api/auth/fcm_token", Who.ANY, f::registerFcmToken),
            Route("DELETE", "/api/auth/fcm_token", Who.ANY, f::deleteFcmToken),
            Route("POST", "/api/logs/batch", Who.ANY, f::uploadLogs),

            Route("GET", "/api/devices", parent, f::listDevices),
            Route("POST", "/api/devices/apps", child, f::uploadInstalledApps),
            Route("DELETE", "/api/devices/{id}", parent, f::deleteDevice),
            Route("PUT", "/api/devices/{id}/name", parent, f::renameDevice),
            Route("PUT", "/api/devices/{id}/site_rules", parent, f::updateSiteRules),
            Route("GET", "/api/devices/{id}/parent_code", parent, f::parentCode),
            Route("POST", "/api/devices/{id}/guard_unlock", parent, f::guardUnlock),
            Route("POST", "/api/devices/{id}/ai_consent", parent, f::updateAiConsent),
            Route("GET", "/api/devices/{id}/apps", parent, f::installedApps),
            Route("PUT", "/api/devices/{id}/places", parent, f::savePlaces),
            Route("POST", "/api/devices/{id}/locate", parent, f::requestLocateNow),
            Route("GET", "/api/devices/{id}/location", parent, f::deviceLocation),
            Route("GET", "/api/devices/{id}/location/history", parent, f::locationHistory),
            Route("GET", "/api/devices/{id}/web", parent, f::webActivity),
            Route("POST", "/api/devices/{id}/request_screenshot", parent, f::requestScreenshot),
            Route("GET", "/api/devices/{id}/screen_checks", parent, f::screenChecks),
            Route("POST", "/api/heartbeat", child, f::heartbeat),

            Route("GET", "/api/allowlist", parent, f::allowlist),
            Route("POST", "/api/allowlist", parent, f::createAllowlistEntry),
            Route("DELETE", "/api/allowlist/{id}", parent, f::deleteAllowlistEntry),

            Route("POST", "/api/alerts/instant", child, f::instantAlert),
            Route("GET", "/api/alerts/parent", parent) { f.parentAlerts(it, archived = false) },
            Route("GET", "/api/alerts/parent/archive", parent) { f.parentAlerts(it, archived = true) },
            Route("POST", "/api/alerts/{id}/grant", parent, f::grantAlert),
            Route("POST", "/api/alerts/{id}/decline", parent, f::declineAlert),
            Route("POST", "/api/alerts/{id}/archive", parent, f::archiveAlert),
            Route("POST", "/api/alerts/{id}/mark_safe", parent, f::markAlertSafe),

            Route("POST", "/api/goals/device/{id}", parent, f::updateGoals),
            Route("POST", "/api/wellbeing/daily", child, f::submitWellbeing),
            Route("GET", "/api/wellbeing/mine", child, f::myWellbeing),
            Route("GET", "/api/wellbeing/device/{id}", parent, f::deviceWellbeing),
            Route("GET", "/api/wellbeing/device/{id}/trends", parent, f::wellbeingTrends),
            Route("GET", "/api/coaching/daily", child, f::dailyScore),
            Route("GET", "/api/coaching/device/{id}", parent, f::deviceCoaching),

            Route("POST", "/api/web/visits", child, f::uploadWebVisits),
            Route("POST", "/api/location", child, f::uploadLocation),
            Route("GET", "/api/location/places", child, f::myPlaces),
            Route("POST", "/api/location/place_event", child, f::placeEvent),
            Route("POST", "/api/screenshots", child, f::uploadScreenshot),
        )
    }

    private fun serve(exchange: HttpExchange) {
        try {
            val method = exchange.requestMethod.uppercase()
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val token = exchange.requestHeaders.getFirst("Authorization")?.trim()
                ?.takeIf { it.startsWith("Bearer ", ignoreCase = true) }
                ?.substring(7)?.trim()?.ifEmpty { null }
            // One lock for the whole family state: requests are few, and answers stay consistent.
            val reply = synchronized(family) {
                try {
                    encode(dispatch(method, exchange.requestURI, body, token))
                } catch (e: HttpError) {
                    Reply(e.status, JSON, gson.toJson(mapOf("error" to e.message)).toByteArray())
                } catch (e: Exception) {
                    Reply(500, JSON, gson.toJson(mapOf("error" to "Stub failure: $e")).toByteArray())
                }
            }
            // Logged before answering, so a test that has its response can already find it here.
            log += Received(method, exchange.requestURI.toString(), body, token, reply.status)
            exchange.responseHeaders.set("Content-Type", reply.contentType)
            exchange.sendResponseHeaders(reply.status, if (reply.bytes.isEmpty()) -1 else reply.bytes.size.toLong())
            if (reply.bytes.isNotEmpty()) exchange.responseBody.use { it.write(reply.bytes) }
        } finally {
            exchange.close()
        }
    }

    private fun dispatch(method: String, uri: URI, body: String, token: String?): Any? {
        val segments = pathSegments(uri.rawPath ?: "/")
        val matching = routes.mapNotNull { route -> route.match(segments)?.let { route to it } }
        if (matching.isEmpty()) throw HttpError(404, "Not found")
        val (route, params) = matching.firstOrNull { it.first.method == method }
            ?: throw HttpError(405, "Method not allowed")
        val who = if (route.who == Who.NONE) null else family.principal(token)
        val parent = (who as? ParentLogin)?.let { family.parents[it.parentId] }
        val device = (who as? DeviceLogin)?.let { family.devices[it.deviceId] }
        when (route.who) {
            Who.NONE -> Unit
            Who.ANY -> if (parent == null && device == null) throw unauthorized()
            Who.PARENT -> if (parent == null) throw if (device == null) unauthorized() else HttpError(403, "This needs a parent account")
            Who.CHILD -> if (device == null) throw if (parent == null) unauthorized() else HttpError(403, "This needs a paired child phone")
        }
        device?.lastPing = clock.instant()
        return route.handler(Call(params, queryOf(uri.rawQuery), body, parent, device, token))
    }

    private fun unauthorized() = HttpError(401, "Session expired or not signed in")

    private fun encode(result: Any?): Reply = when (result) {
        is Raw -> Reply(200, result.contentType, result.bytes)
        null, Unit -> Reply(200, JSON, """{"ok":true}""".toByteArray())
        else -> Reply(200, JSON, gson.toJson(result).toByteArray())
    }

    private class Reply(val status: Int, val contentType: String, val bytes: ByteArray)

    private companion object {
        const val JSON = "application/json; charset=utf-8"
        val gson: Gson = GsonBuilder().disableHtmlEscaping().create()

        fun decode(s: String): String = URLDecoder.decode(s, Charsets.UTF_8)

        // '+' is a literal in a path segment; only the query treats it as a space.
        fun pathSegments(rawPath: String): List<String> =
            rawPath.split('/').filter { it.isNotEmpty() }.map { decode(it.replace("+", "%2B")) }

        fun queryOf(rawQuery: String?): Map<String, String> =
            rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
                decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
            }
    }
}

internal enum class Who { NONE, PARENT, CHILD, ANY }

internal class Route(val method: String, pattern: String, val who: Who, val handler: (Call) -> Any?) {
    private val parts = pattern.split('/').filter { it.isNotEmpty() }

    /** The {name} values when [segments] fit this pattern, else null. */
    fun match(segments: List<String>): Map<String, String>? {
        if (segments.size != parts.size) return null
        val params = HashMap<String, String>()
        for ((part, segment) in parts.zip(segments)) {
            if (part.startsWith("{")) params[part.trim('{', '}')] = segment
            else if (part != segment) return null
        }
        return params
    }
}

/** One authorised request as the handlers see it: the caller is [parent] or [device]. */
internal class Call(
    private val params: Map<String, String>,
    val query: Map<String, String>,
    private val body: String,
    val parent: Parent?,
    val device: Device?,
    val token: String?,
) {
    fun param(name: String): String = params.getValue(name)

    val json: JsonElement by lazy {
        if (body.isBlank()) JsonNull.INSTANCE
        else try {
            JsonParser.parseString(body)
        } catch (e: JsonParseException) {
            throw HttpError(400, "The request body is not valid JSON")
        }
    }

    /** The body as an object; a call sent with no body reads as an empty one. */
    fun obj(): JsonObject = when {
        json.isJsonObject -> json.asJsonObject
        json.isJsonNull -> JsonObject()
        else -> throw HttpError(400, "Expected a JSON object")
    }

    fun array(): JsonArray = if (json.isJsonArray) json.asJsonArray else throw HttpError(400, "Expected a JSON array")
}

/** Answered as {"error": message}, the shape the app's friendlyError reads. */
internal class HttpError(val status: Int, override val message: String) : RuntimeException(message)

/** A non-JSON answer, such as a screenshot's image. */
internal class Raw(val contentType: String, val bytes: ByteArray)

internal fun JsonObject.value(key: String): JsonElement? = get(key)?.takeUnless { it.isJsonNull }
internal fun JsonObject.str(key: String): String? = value(key)?.takeIf { it.isJsonPrimitive }?.asString
internal fun JsonObject.int(key: String): Int? = value(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asInt }.getOrNull() }
internal fun JsonObject.long(key: String): Long? = value(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asLong }.getOrNull() }
internal fun JsonObject.double(key: String): Double? = value(key)?.takeIf { it.isJsonPrimitive }?.let { runCatching { it.asDouble }.getOrNull() }
internal fun JsonObject.bool(key: String): Boolean? = value(key)?.takeIf { it.isJsonPrimitive && it.asJsonPrimitive.isBoolean }?.asBoolean
internal fun JsonObject.array(key: String): JsonArray? = value(key)?.takeIf { it.isJsonArray }?.asJsonArray
internal fun JsonArray.objects(): List<JsonObject> = filter { it.isJsonObject }.map { it.asJsonObject }
