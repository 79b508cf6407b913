package com.valratec.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.AuthPayload
import com.valratec.app.utils.AlertNotifier
import com.valratec.app.utils.TokenManager
import com.valratec.app.utils.friendlyError

/** The login button's submit: calls login(), clears the previous parent's local data when the
 *  e-mail changed, resets alerts and saves token, role and e-mail; a reviewer account also gets
 *  preset names. On failure sets the friendly error. Always clears loading. */
internal class ParentLoginSubmit(
    private val apiService: ApiService,
    private val tokenManager: TokenManager,
    private val context: Context,
    private val onLoginSuccess: () -> Unit,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) {
    suspend fun run() {
        try {
            val cleanEmail = email.value.trim().removePrefix("email=").trim()
            val payload = AuthPayload(cleanEmail, password.value)
            // login() runs before anything local is touched, so a thrown failure skips to catch
            // and leaves the previous parent's data and token in place.
            val res = apiService.login(payload)
            val previousParentEmail = tokenManager.getParentEmail()
            if (previousParentEmail.isNotBlank() && !previousParentEmail.equals(cleanEmail, ignoreCase = true)) {
                clearLocalParentData(tokenManager, context)
            }
            AlertNotifier.reset(context)
            tokenManager.saveToken(res.token)
            tokenManager.saveRole("parent")
            tokenManager.saveParentEmail(cleanEmail)
            if (cleanEmail.equals("review@demo.example", ignoreCase = true)) {
                tokenManager.saveParentName("Google Play Reviewer")
                tokenManager.saveFamilyName("Reviewer Family")
            }
            onLoginSuccess()
        } catch (e: Exception) {
            errorMessage.value = friendlyError(e, true)
        } finally {
            // Runs on success and failure alike, so the button never stays stuck loading.
            isLoading.value = false
        }
    }
}
