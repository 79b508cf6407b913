package com.valratec.app.di

import com.valratec.app.network.ApiService
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The API for classes Hilt does not inject: receivers, plain activities and services. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface NetworkEntryPoint {
    fun apiService(): ApiService
}
