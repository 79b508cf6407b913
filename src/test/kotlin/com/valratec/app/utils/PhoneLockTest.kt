/*
 * Drives PhoneLock.decide with goals of a 60-minute daily limit and a 21:00–07:00 wind-down, at
 * fixed clock times and with a usage lambda, checking which rule locks the phone and when none
 * does.
 */
package com.valratec.app.utils

import com.valratec.app.network.DeviceGoalsSummary
import com.valratec.app.utils.PhoneLock.Reason
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PhoneLockTest {
    private val goals = DeviceGoalsSummary(
        daily_screen_time_limit_minutes = 60, wind_down_start = "21:00", wind_down_end = "07:00", is_active = true,
    )
    private val noon = LocalDateTime.of(2024, 5, 1, 12, 0)
    private val lateEvening = LocalDateTime.of(2024, 5, 1, 23, 30)

    /**
     * The lambda gives decide a fixed number of used minutes.
     */
    private fun decide(g: DeviceGoalsSummary, now: LocalDateTime, used: Int, paused: Boolean = false) =
        PhoneLock.decide(g, now, paused) { used }

    @Test fun downtimeWinsAcrossMidnightWithoutAskingForUsage() {
        // 23:30 lies in a window that crosses midnight. The throwing lambda shows usage isn't
        // read, and the window ends at 07:00 the next day.
        val state = PhoneLock.decide(goals, lateEvening, false) { error("usage is not needed in downtime") }
        assertEquals(Reason.DOWNTIME, state?.reason)
        assertEquals(LocalDateTime.of(2024, 5, 2, 7, 0), state?.downtimeEnd)
        // In goal mode the window only counts, so the day's total decides.
        val goalDowntime = goals.copy(limit_modes = mapOf("downtime" to "goal"))
        assertNull(decide(goalDowntime, lateEvening, used = 10))
        // A window whose end equals its start holds no time, so nothing locks.
        assertNull(decide(goals.copy(wind_down_end = "21:00"), lateEvening, used = 10))
    }

    @Test fun totalTimeLocksFromTheLimitOnUnlessGoalPausedOrOff() {
        // The limit locks once usage reaches it: 60 locks, 59 doesn't.
        assertEquals(PhoneLock.State(Reason.TIMES_UP, usedMinutes = 60), decide(goals, noon, used = 60))
        assertNull(decide(goals, noon, used = 59))
        assertNull(decide(goals.copy(limit_modes = mapOf("total" to "goal")), noon, used = 90))
        assertNull(decide(goals, noon, used = 90, paused = true))
        assertNull(decide(goals.copy(is_active = false), noon, used = 90))
        assertNull(decide(goals.copy(daily_screen_time_limit_minutes = null), noon, used = 90))
    }
}
