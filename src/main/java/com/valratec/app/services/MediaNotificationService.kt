package com.valratec.app.services

import android.service.notification.NotificationListenerService
import com.valratec.app.network.ApiService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The child phone's notification listener, granted through notification access in onboarding. */
class MediaNotificationService : NotificationListenerService() {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface ServiceEntryPoint {
        fun apiService(): ApiService
    }
}
