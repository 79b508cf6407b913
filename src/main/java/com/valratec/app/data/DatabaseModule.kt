package com.valratec.app.data

import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** The app keeps no database (its local state lives in SharedPreferences), so this binds nothing. */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule
