/*
 * Holds the service base URL and two limit-mode constants, plus extension helpers that swap null
 * or blank response fields for fixed fallbacks: empty lists and maps, default tier texts, and
 * block mode for unmapped keys. isPrivacyActive checks whether privacy_until, parsed by
 * parseServerInstant, lies after the current time.
 */
package com.valratec.app.network

import java.time.Instant
import java.time.OffsetDateTime

object RetrofitClient {
    const val BASE_URL = "https://api.service.example"
}

// ── Limit modes ──────────────────────────────────────────────────────────────
const val LIMIT_GOAL  = "goal"
const val LIMIT_BLOCK = "block"

/**
 * Blank text counts as missing, so both null and an empty tier fall back to "Nestling".
 */
fun CoachingResponse.safeTrustTier() = trust_tier?.ifBlank { null } ?: "Nestling"
fun CoachingResponse.safeTrustTierDescription() = trust_tier_description?.ifBlank { null }
    ?: "Building foundational focus and earning more independence"
fun HourlyUsagePoint.safeApps(): List<HourlyAppRecord> = apps ?: emptyList()
fun isGoalMode(mode: String?) = mode == LIMIT_GOAL
fun DeviceGoalsSummary.safeAppLimits(): List<AppLimitItem> = app_limits ?: emptyList()
fun DeviceGoalsSummary.safeCategoryLimits(): Map<String, Int> = category_limits ?: emptyMap()
/**
 * A key absent from limit_modes, or a null map, yields LIMIT_BLOCK.
 */
fun DeviceGoalsSummary.modeFor(key: String): String = limit_modes?.get(key) ?: LIMIT_BLOCK

fun DeviceGoalsSummary.isPrivacyActive(): Boolean {
    val until = parseServerInstant(privacy_until) ?: return false
    return until.toEpochMilli() > System.currentTimeMillis()
}
fun DailyWellbeingResponse.safeAppBreakdown(): List<AppUsageRecord> = app_breakdown ?: emptyList()
fun DailyWellbeingResponse.safeHourlyUsage(): List<HourlyUsagePoint> = hourly_usage ?: emptyList()
fun WellbeingTrendsResponse.safePoints(): List<WellbeingTrendPoint> = points ?: emptyList()
fun WellbeingTrendsResponse.safeTopApps(): List<AppUsageRecord> = top_apps ?: emptyList()

fun parseServerInstant(value: String?): Instant? {
    if (value.isNullOrBlank()) return null
    // Tries the offset timestamp form first, then a plain Instant string; text matching neither
    // returns null instead of throwing.
    return try { OffsetDateTime.parse(value).toInstant() }
    catch (e: Exception) {
        try { Instant.parse(value) } catch (e1: Exception) { null }
    }
}
