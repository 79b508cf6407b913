package com.valratec.app.network

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {

    @POST("/api/auth/register")
    suspend fun register(@Body payload: AuthPayload): AuthResponse

    @POST("/api/auth/login")
    suspend fun login(@Body payload: AuthPayload): AuthResponse

    @DELETE("/api/account")
    suspend fun deleteAccount(): Map<String, Any>

    /**
     * Path values are URL-encoded before substitution, so IDs with reserved characters stay in one
     * segment.
     */
    @DELETE("/api/devices/{id}")
    suspend fun deleteDevice(@Path("id") deviceId: String): Map<String, Any>

    @PUT("/api/devices/{id}/site_rules")
    suspend fun updateSiteRules(
        @Path("id") id: String,
        @Body payload: SiteRulesPayload
    ): Map<String, Any>

    @POST("/api/auth/generate_code")
    suspend fun generateCode(
        @Body payload: GenerateCodeRequest = GenerateCodeRequest()
    ): CodeResponse

    @POST("/api/auth/pair")
    suspend fun pairDevice(@Body payload: PairPayload): AuthResponse

    @PUT("/api/devices/{id}/name")
    suspend fun renameDevice(
        @Path("id") id: String,
        @Body payload: RenameDevicePayload
    ): Map<String, Any>

    @GET("/api/allowlist")
    suspend fun getAllowlist(): List<AllowlistEntry>

    @POST("/api/allowlist")
    suspend fun createAllowlistEntry(@Body payload: CreateAllowlistPayload): Map<String, Any>

    @DELETE("/api/allowlist/{id}")
    suspend fun deleteAllowlistEntry(@Path("id") id: String): Map<String, Any>

    /**
     * With no return type the response body is discarded, but a non-2xx status still throws.
     */
    @POST("/api/alerts/instant")
    suspend fun sendInstantAlert(@Body alert: InstantAlert)

    @POST("/api/logs/batch")
    suspend fun uploadLogs(@Body logs: List<LogPayload>)

    @GET("/api/devices")
    suspend fun getDevices(@Query("date") date: String? = null): List<DeviceResponse>

    @GET("/api/version")
    suspend fun getAppVersion(): AppVersionResponse

    @GET
    suspend fun getAppVersionFromUrl(@Url versionUrl: String): AppVersionResponse

    /**
     * Uses the same path as getDevices but never sends a date, so it matches getDevices(null).
     */
    @GET("/api/devices")
    suspend fun getParentDevices(): List<DeviceResponse>

    @GET("/api/devices/{id}/parent_code")
    suspend fun getParentCode(@Path("id") deviceId: String): ParentCodeResponse

    @POST("/api/alerts/{id}/grant")
    suspend fun grantAlert(@Path("id") alertId: String): Map<String, Any>

    /**
     * Shares its endpoint with grantAlert. This overload sends a GrantPayload body, while
     * grantAlert posts none.
     */
    @POST("/api/alerts/{id}/grant")
    suspend fun grantAlertWithMinutes(
        @Path("id") alertId: String,
        @Body payload: GrantPayload
    ): Map<String, Any>

    @POST("/api/alerts/{id}/decline")
    suspend fun declineAlert(@Path("id") alertId: String): Map<String, Any>

    @POST("/api/alerts/{id}/archive")
    suspend fun archiveAlert(@Path("id") alertId: String): Map<String, Any>

    @POST("/api/alerts/{id}/mark_safe")
    suspend fun markAlertSafe(
        @Path("id") alertId: String,
        @Body body: MarkSafeRequest
    ): Map<String, Any>

    @GET("/api/alerts/parent")
    suspend fun getAlerts(): List<AlertResponse>

    @GET("/api/alerts/parent/archive")
    suspend fun getArchivedAlerts(): List<AlertResponse>

    @PUT("/api/devices/{id}/places")
    suspend fun savePlaces(
        @Path("id") deviceId: String,
        @Body payload: PlacesPayload
    ): PlacesResponse

    @POST("/api/devices/{id}/locate")
    suspend fun requestLocateNow(@Path("id") deviceId: String): Map<String, Any>

    @GET("/api/devices/{id}/apps")
    suspend fun getInstalledApps(@Path("id") deviceId: String): InstalledAppsResponse

    @GET("/api/devices/{id}/location")
    suspend fun getDeviceLocation(@Path("id") deviceId: String): DeviceLocationResponse

    @GET("/api/devices/{id}/location/history")
    suspend fun getLocationHistory(
        @Path("id") deviceId: String,
        @Query("date") date: String? = null
    ): LocationHistoryResponse

    @GET("/api/location/places")
    suspend fun getMyPlaces(): PlacesResponse

    @POST("/api/location/place_event")
    suspend fun sendPlaceEvent(@Body payload: PlaceEventPayload): Map<String, Any>

    /**
     * A null refresh sends no parameter. Otherwise it goes out as "true" or "false".
     */
    @GET("/api/coaching/daily")
    suspend fun getDailyScore(@Query("refresh") refresh: Boolean? = null): CoachingResponse

    @GET("/api/coaching/device/{id}")
    suspend fun getDeviceCoaching(
        @Path("id") deviceId: String,
        @Query("refresh") refresh: Boolean? = null
    ): CoachingResponse

    @POST("/api/auth/fcm_token")
    suspend fun registerFcmToken(@Body body: FcmTokenPayload)

    /**
     * Sends no body; the token to remove is not passed in.
     */
    @DELETE("/api/auth/fcm_token")
    suspend fun deleteFcmToken()

    @POST("/api/wellbeing/daily")
    suspend fun submitWellbeing(@Body payload: WellbeingReportPayload): Map<String, Any>

    @GET("/api/wellbeing/mine")
    suspend fun getMyWellbeing(
        @Query("date") date: String? = null
    ): DailyWellbeingResponse

    @GET("/api/wellbeing/device/{id}")
    suspend fun getDeviceWellbeing(
        @Path("id") deviceId: String,
        @Query("date") date: String? = null
    ): DailyWellbeingResponse

    /**
     * Range defaults to "week". Passing null explicitly leaves the parameter out of the query
     * entirely.
     */
    @GET("/api/wellbeing/device/{id}/trends")
    suspend fun getDeviceWellbeingTrends(
        @Path("id") deviceId: String,
        @Query("range") range: String? = "week",
        @Query("date") date: String? = null
    ): WellbeingTrendsResponse

    @POST("/api/devices/{id}/ai_consent")
    suspend fun updateAiConsent(
        @Path("id") deviceId: String,
        @Body body: AiConsentUpdatePayload
    ): Map<String, Any>

    @POST("/api/devices/apps")
    suspend fun uploadInstalledApps(@Body payload: InstalledAppsPayload)

    @POST("/api/location")
    suspend fun uploadLocation(@Body payload: LocationUploadPayload): Map<String, Any>

    @POST("/api/web/visits")
    suspend fun uploadWebVisits(@Body payload: WebVisitsPayload): Map<String, Any>

    /**
     * Range has no default, so every caller must choose it. A null value omits the parameter.
     */
    @GET("/api/devices/{id}/web")
    suspend fun getWebActivity(
        @Path("id") deviceId: String,
        @Query("range") range: String?
    ): WebActivityResponse

    @POST("/api/devices/{id}/request_screenshot")
    suspend fun requestScreenshot(@Path("id") deviceId: String): Map<String, Any>

    @POST("/api/screenshots")
    suspend fun uploadScreenshot(@Body payload: ScreenshotPayload): ScreenshotAnalysisResponse

    @GET("/api/devices/{id}/screen_checks")
    suspend fun getScreenChecks(@Path("id") deviceId: String): List<ScreenCheckItem>

    /**
     * Callers may omit the body. A default HeartbeatPayload is then serialized and sent.
     */
    @POST("/api/heartbeat")
    suspend fun sendHeartbeat(@Body payload: HeartbeatPayload = HeartbeatPayload()): HeartbeatResponse

    /**
     * Without an explicit request, a default GuardUnlockRequest is still posted as the body.
     */
    @POST("/api/devices/{id}/guard_unlock")
    suspend fun guardUnlock(
        @Path("id") deviceId: String,
        @Body body: GuardUnlockRequest = GuardUnlockRequest()
    ): GuardUnlockResponse

    @POST("/api/goals/device/{id}")
    suspend fun updateDeviceGoals(
        @Path("id") deviceId: String,
        @Body payload: UpdateGoalsPayload
    ): Map<String, Any>
}
