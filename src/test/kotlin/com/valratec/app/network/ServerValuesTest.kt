/*
 * Checks three server-value helpers: parseServerInstant turns ISO-8601 text with an offset or Z
 * into an Instant and anything else into null, modeFor reads a per-limit mode, and isPrivacyActive
 * compares privacy_until with the current time.
 */
package com.valratec.app.network

import java.time.Instant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ServerValuesTest {
    @Test fun parseServerInstantReadsOffsetsAndZuluElseNull() {
        val expected = Instant.parse("2024-05-01T08:00:00Z")
        // 10:00 at +02:00 is 08:00 UTC, so both forms must give the same Instant.
        assertEquals(expected, parseServerInstant("2024-05-01T10:00:00+02:00"))
        assertEquals(expected, parseServerInstant("2024-05-01T08:00:00Z"))
        assertNull(parseServerInstant("2024-05-01 08:00"))
        assertNull(parseServerInstant(" "))
        assertNull(parseServerInstant(null))
    }

    @Test fun modeForFallsBackToBlock() {
        assertEquals("goal", DeviceGoalsSummary(limit_modes = mapOf("total" to "goal")).modeFor("total"))
        // A key missing from limit_modes, or no map at all, reads as "block".
        assertEquals("block", DeviceGoalsSummary(limit_modes = mapOf("total" to "goal")).modeFor("downtime"))
        assertEquals("block", DeviceGoalsSummary(limit_modes = null).modeFor("total"))
    }

    @Test fun privacyIsActiveOnlyUntilItsEnd() {
        val now = Instant.now()
        assertTrue(DeviceGoalsSummary(privacy_until = now.plusSeconds(600).toString()).isPrivacyActive())
        assertFalse(DeviceGoalsSummary(privacy_until = now.minusSeconds(600).toString()).isPrivacyActive())
        // Text that won't parse counts as no privacy break.
        assertFalse(DeviceGoalsSummary(privacy_until = "soon").isPrivacyActive())
    }
}
