package com.valratec.app

import android.content.Context
import com.valratec.app.network.ApiService
import com.valratec.app.utils.TokenManager

/**
 * Signs the parent out: tells the server to stop pushing to this phone while the token still
 * works, then drops the session and the parent's local data. A failed call still signs out.
 */
suspend fun signOutParent(apiService: ApiService, tokenManager: TokenManager, context: Context) {
    try {
        apiService.deleteFcmToken()
    } catch (_: Exception) {
        // Offline or already expired: the local sign-out below is what matters.
    }
    tokenManager.clearSession()
    clearLocalParentData(tokenManager, context)
}
