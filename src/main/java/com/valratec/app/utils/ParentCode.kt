package com.valratec.app.utils

import java.io.ByteArrayOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Rolling parent codes: TOTP over HOTP (HMAC-SHA1) from a shared base32
 * secret and the clock. Any device holding the same secret computes the
 * same 6-digit code for the current 5-minute period. Verification runs
 * locally and also accepts the code from one period either side, to
 * tolerate clock skew and the rollover moment.
 */
object ParentCode {
    /**
     * Codes roll every 5 minutes; secondsLeft counts down from 300 to 1, never to 0.
     */
    const val PERIOD_SECONDS = 300L
    const val DIGITS = 6

    /** The current rolling code for [secretBase32] at [timeMillis], or null
     *  if the secret isn't decodable base32. */
    fun codeAt(secretBase32: String, timeMillis: Long = System.currentTimeMillis()): String? =
        decodeBase32(secretBase32)?.let { hotp(it, (timeMillis / 1000) / PERIOD_SECONDS) }

    /** Seconds until the displayed code rolls over (drives the countdown). */
    fun secondsLeft(timeMillis: Long = System.currentTimeMillis()): Long =
        PERIOD_SECONDS - ((timeMillis / 1000) % PERIOD_SECONDS)

    /** True when [typed], with non-digits stripped, is exactly [DIGITS] long
     *  and equals the rolling code "now" or the code from one period either side. */
    fun verify(secretBase32: String, typed: String, timeMillis: Long = System.currentTimeMillis()): Boolean {
        val clean = typed.filter(Char::isDigit)
        if (clean.length != DIGITS) return false
        val key = decodeBase32(secretBase32) ?: return false
        // At 1,700,000,000,000 ms this is 1,700,000 s / 300, giving step 5666.
        val step = (timeMillis / 1000) / PERIOD_SECONDS
        // Accepting steps -1, 0 and +1 means a code stays valid across three periods, up to 15
        // minutes.
        return (-1..1).any { hotp(key, step + it) == clean }
    }

    /** RFC 4226 HOTP over a big-endian counter, zero-padded to [DIGITS]. */
    internal fun hotp(key: ByteArray, counter: Long): String {
        // The counter is written big-endian into 8 bytes, so counter 1 becomes seven zero bytes
        // then 0x01.
        val msg = ByteArray(8) { index -> ((counter ushr ((7 - index) * 8)) and 0xFF).toByte() }
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key, "HmacSHA1"))
        val h = mac.doFinal(msg)
        // The offset is 0..15, so off + 3 is at most 18, inside the 20-byte SHA1 output.
        val off = h[h.size - 1].toInt() and 0xF
        // Masking the top byte with 0x7F clears the sign bit, so bin and bin % mod are never
        // negative.
        val bin = ((h[off].toInt() and 0x7F) shl 24) or
            ((h[off + 1].toInt() and 0xFF) shl 16) or
            ((h[off + 2].toInt() and 0xFF) shl 8) or
            (h[off + 3].toInt() and 0xFF)
        var mod = 1
        // For 6 digits mod is 1,000,000.
        repeat(DIGITS) { mod *= 10 }
        // A value of 42 becomes "000042", so codes always have exactly DIGITS characters.
        return (bin % mod).toString().padStart(DIGITS, '0')
    }

    /** RFC 4648 base32 → bytes. Case-insensitive; ignores `=` padding and
     *  whitespace. Returns null when nothing is left or on any other character. */
    internal fun decodeBase32(s: String): ByteArray? {
        val alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567"
        val clean = s.uppercase().filter { it != '=' && !it.isWhitespace() }
        if (clean.isEmpty()) return null
        val out = ByteArrayOutputStream()
        var buffer = 0
        var bits = 0
        for (ch in clean) {
            val v = alphabet.indexOf(ch)
            if (v < 0) return null
            // Only the low bits are read; older bits that shift out of the Int are never used.
            buffer = (buffer shl 5) or v
            bits += 5
            if (bits >= 8) {
                out.write((buffer shr (bits - 8)) and 0xFF)
                bits -= 8
            }
        }
        // Leftover bits under 8 are dropped, so 8 characters give 40 bits, which is 5 bytes.
        return out.toByteArray()
    }
}
