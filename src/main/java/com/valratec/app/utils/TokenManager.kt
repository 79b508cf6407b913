package com.valratec.app.utils

import android.content.Context
import com.valratec.app.network.RetrofitClient
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The signed-in session and the app's own settings, kept in one private SharedPreferences file:
 * the token and the role it belongs to ("parent" or "child"), the parent's e-mail and names, the
 * server address, the biometric-lock switch and whether the child's onboarding is done.
 */
@Singleton
class TokenManager @Inject constructor(@ApplicationContext context: Context) {
    private val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)
    fun saveToken(token: String) = prefs.edit().putString(KEY_TOKEN, token).apply()

    fun getRole(): String? = prefs.getString(KEY_ROLE, null)
    fun saveRole(role: String) = prefs.edit().putString(KEY_ROLE, role).apply()

    fun getParentEmail(): String = prefs.getString(KEY_PARENT_EMAIL, null) ?: ""
    fun saveParentEmail(email: String) = prefs.edit().putString(KEY_PARENT_EMAIL, email).apply()

    fun saveParentName(name: String) = prefs.edit().putString(KEY_PARENT_NAME, name).apply()

    fun getFamilyName(): String = prefs.getString(KEY_FAMILY_NAME, null) ?: ""
    fun saveFamilyName(name: String) = prefs.edit().putString(KEY_FAMILY_NAME, name).apply()

    /** The saved address, or the app's default server when none was saved. */
    fun getServerUrl(): String = prefs.getString(KEY_SERVER_URL, null) ?: RetrofitClient.BASE_URL
    fun saveServerUrl(url: String) = prefs.edit().putString(KEY_SERVER_URL, url.trim()).apply()

    fun isBiometricLockEnabled(): Boolean = prefs.getBoolean(KEY_BIOMETRIC_LOCK, false)
    fun setBiometricLockEnabled(enabled: Boolean) = prefs.edit().putBoolean(KEY_BIOMETRIC_LOCK, enabled).apply()

    fun isOnboardingCompleted(): Boolean = prefs.getBoolean(KEY_ONBOARDING_DONE, false)
    fun setOnboardingCompleted(done: Boolean) = prefs.edit().putBoolean(KEY_ONBOARDING_DONE, done).apply()

    /** Ends the session; the server address and the parent's e-mail stay for the next sign-in. */
    fun clearSession() = prefs.edit().remove(KEY_TOKEN).remove(KEY_ROLE).apply()

    private companion object {
        const val PREFS = "auth_prefs"
        const val KEY_TOKEN = "token"
        const val KEY_ROLE = "role"
        const val KEY_PARENT_EMAIL = "parent_email"
        const val KEY_PARENT_NAME = "parent_name"
        const val KEY_FAMILY_NAME = "family_name"
        const val KEY_SERVER_URL = "server_url"
        const val KEY_BIOMETRIC_LOCK = "biometric_lock"
        const val KEY_ONBOARDING_DONE = "onboarding_completed"
    }
}
