/*
 * Checks ParentCode's time-based six-digit codes against known HOTP values and ParentCodeUnlock's
 * attempt limit. The lockout test runs under Robolectric because the secret is saved through
 * PhoneLockStore into an Android Context.
 */
package com.valratec.app.utils

import androidx.test.core.app.ApplicationProvider
import com.valratec.app.utils.ParentCodeUnlock.Result
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParentCodeTest {
    // RFC 4226's secret "12345678901234567890"; its HOTP values for counters 0..7 are published.
    private val secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ"
    /**
     * Five minutes in milliseconds. The counter is the time divided by this, so 0 and period - 1
     * share counter 0, and period starts counter 1.
     */
    private val period = 300_000L

    @Test fun theCodeRollsEveryFiveMinutes() {
        assertEquals("755224", ParentCode.codeAt(secret, 0))
        assertEquals("755224", ParentCode.codeAt(secret, period - 1))
        assertEquals("287082", ParentCode.codeAt(secret, period))
        assertEquals(300L, ParentCode.secondsLeft(0))
        // Remaining time rounds up to whole seconds: 300,000 ms gives 300, and 1 ms gives 1.
        assertEquals(1L, ParentCode.secondsLeft(period - 1))
        assertNull(ParentCode.codeAt("not base32!", 0))
    }

    @Test fun verifyAcceptsOnePeriodEitherSide() {
        // This is the start of counter 5, so codes for counters 4 to 6 pass. The spaced form is
        // accepted; a seven-digit string is not.
        val now = 5 * period
        assertTrue(ParentCode.verify(secret, "254 676", now))
        assertTrue(ParentCode.verify(secret, "338314", now))
        assertTrue(ParentCode.verify(secret, "287922", now))
        assertFalse(ParentCode.verify(secret, "969429", now))
        assertFalse(ParentCode.verify(secret, "162583", now))
        assertFalse(ParentCode.verify(secret, "2546760", now))
    }

    @Test fun fiveWrongCodesLockOutEvenTheRightOne() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        PhoneLockStore.saveParentCodeSecret(context, secret)
        val right = ParentCode.codeAt(secret)!!
        // Adding 500,000 mod 1,000,000 always changes the code, and padStart keeps it at six
        // digits, so 012345 becomes 512345.
        val wrong = ((right.toInt() + 500_000) % 1_000_000).toString().padStart(6, '0')
        assertEquals(Result.Wrong(4), ParentCodeUnlock.check(context, wrong))
        assertEquals(Result.Ok, ParentCodeUnlock.check(context, right))
        repeat(4) { ParentCodeUnlock.check(context, wrong) }
        // After four more wrong codes, the next attempt is refused for 60 seconds, and so is the
        // right code.
        assertEquals(Result.LockedOut(60), ParentCodeUnlock.check(context, wrong))
        assertEquals(Result.LockedOut(60), ParentCodeUnlock.check(context, right))
    }
}
