package com.valratec.app.ui.parent

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Per-device store for cached parent secrets, keyed by device id.
 *
 * **Security:** values are kept in [EncryptedSharedPreferences], backed by an
 * AES-256-GCM master key.
 */
object ParentCodeStore {

    private const val FILE = "parent_code_secrets"

    /**
     * Open (or create) the encrypted store. If `EncryptedSharedPreferences.create` throws, there
     * is no store this time (null), so callers of [get]/[put] never see the exception and no
     * secret is written in plain text or wiped.
     */
    private fun prefs(context: Context): SharedPreferences? {
        return try {
            val masterKey = MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build()
            EncryptedSharedPreferences.create(
                context,
                FILE,
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Each later call tries the encrypted store again.
            null
        }
    }

    /** The cached secret for [deviceId], or null if none is stored (or it is blank). */
    fun get(context: Context, deviceId: String): String? =
        prefs(context.applicationContext)?.getString(deviceId, null)?.takeIf { it.isNotBlank() }

    /** Cache (or refresh) the secret for [deviceId]. */
    fun put(context: Context, deviceId: String, secret: String) {
        prefs(context.applicationContext)?.edit()?.putString(deviceId, secret)?.apply()
    }

    /** Drop all cached secrets. */
    fun clear(context: Context) {
        val app = context.applicationContext
        try {
            // prefs() catches its own failures, so this only guards the edit itself. commit()
            // finishes before the raw files are wiped below.
            prefs(app)?.edit()?.clear()?.commit()
        } catch (e: Exception) {
            // Ignored: the raw files are cleared unconditionally below.
        }
        // Also wipe both underlying files directly, whether or not the encrypted store could be opened.
        app.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().clear().commit()
        // Earlier versions fell back to this plain file, so a secret may still sit there.
        app.getSharedPreferences("${FILE}_fallback", Context.MODE_PRIVATE).edit().clear().commit()
    }
}
