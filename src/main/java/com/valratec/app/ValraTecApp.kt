package com.valratec.app

import com.valratec.app.utils.TokenManager
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

/** The application: builds the app's Hilt component, which every injected class reads from. */
@HiltAndroidApp(android.app.Application::class)
class ValraTecApp : Hilt_ValraTecApp() {
    @Inject lateinit var tokenManager: TokenManager
}
