package com.valratec.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.valratec.app.network.ApiService
import com.valratec.app.network.AuthPayload
import com.valratec.app.utils.TokenManager
import com.valratec.app.utils.friendlyError

/** The register button's submit: calls register(), clears local parent data and saves token,
 *  role and e-mail; a reviewer account also gets preset names. On failure sets the friendly
 *  error. Always clears loading. */
internal class ParentRegisterSubmit(
    private val apiService: ApiService,
    private val tokenManager: TokenManager,
    private val context: Context,
    private val onRegisterSuccess: () -> Unit,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val errorMessage: MutableState<String>,
    private val isLoading: MutableState<Boolean>
) {
    suspend fun run() {
        try {
            val cleanEmail = email.value.trim().removePrefix("email=").trim()
            val payload = AuthPayload(cleanEmail, password.value)
            val res = apiService.register(payload)
            // Clears unconditionally, unlike login, but only after register() has returned without
            // throwing.
            clearLocalParentData(tokenManager, context)
            tokenManager.saveToken(res.token)
            tokenManager.saveRole("parent")
            tokenManager.saveParentEmail(cleanEmail)
            if (cleanEmail.equals("review@demo.example", ignoreCase = true)) {
                tokenManager.saveParentName("Google Play Reviewer")
                tokenManager.saveFamilyName("Reviewer Family")
            }
            onRegisterSuccess()
        } catch (e: Exception) {
            // Unlike login, the second argument is left out here.
            errorMessage.value = friendlyError(e)
        } finally {
            isLoading.value = false
        }
    }
}
