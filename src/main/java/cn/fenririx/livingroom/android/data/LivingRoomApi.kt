/*
 * Wraps the app's HTTP API. Each public suspend method maps one action to a path, a body and the
 * status codes it accepts, then goes through get/post or their Typed variants into requestTyped.
 * requestTyped runs the call on the IO dispatcher, adds the bearer token, serialises the body with
 * the shared Gson and parses the reply into the requested type. A status outside the accepted set
 * becomes a LivingRoomApiException carrying the server's message or a fixed fallback text.
 * Match-session methods treat a 404 as the endpoint being absent and fall back to the
 * lounge-application endpoints, converting those results with
 * LoungeMatchSession.fromLegacyApplication.
 */
package cn.fenririx.livingroom.android.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Declared at top level because the preferencesDataStore delegate must give one DataStore per file
 * name per process; a second DataStore for the same name fails.
 */
internal val Context.livingRoomPreferences: DataStore<Preferences> by preferencesDataStore(name = "livingroom_preferences")

/**
 * serializeNulls makes null values in request maps go out as JSON null instead of being dropped,
 * for example a null draft in createLoungeDraft.
 */
fun livingRoomGson(): Gson = GsonBuilder().serializeNulls().create()

/**
 * Only gson must be passed; the default client gives 15 seconds to connect and 60 seconds each to
 * read and write.
 */
class LivingRoomApi(
    private val gson: Gson,
    private val baseUrl: String = "https://www.app-service.example",
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
) {
    // Sent without a token, so no Authorization header is added; both 200 and 201 count as
    // success.
    suspend fun guest(deviceId: String): GuestAuthResponsePayload = post("/api/auth/guest", null, mapOf("deviceId" to deviceId), setOf(200, 201))
    suspend fun registerStart(email: String, password: String, nickname: String?): LoginStartResponsePayload =
        post("/api/auth/register/start", null, ApiPayloads.registerStart(email, password, nickname), setOf(200, 202))

    // The code is trimmed so surrounding spaces or a newline are not sent; loginVerify does the
    // same.
    suspend fun registerVerify(challengeId: String, code: String): AuthResponsePayload =
        post("/api/auth/register/verify", null, mapOf("challengeId" to challengeId, "code" to code.trim()), setOf(200, 201))

    suspend fun loginStart(email: String, password: String): LoginStartResponsePayload =
        post("/api/auth/login/start", null, ApiPayloads.loginStart(email, password), setOf(200))

    suspend fun loginVerify(challengeId: String, code: String): AuthResponsePayload =
        post("/api/auth/login/verify", null, mapOf("challengeId" to challengeId, "code" to code.trim()), setOf(200))

    suspend fun me(token: String): ProfileResponsePayload = get("/api/auth/me", token)
    suspend fun wallet(token: String): WalletResponsePayload = get("/api/wallet", token)
    // The empty map is still serialised, so the request body is "{}".
    suspend fun bootstrap(token: String): BootstrapResponsePayload = post("/api/bootstrap", token, emptyMap<String, Any>())

    // Coordinates are added only when known, and locale is always sent. With latitude null and
    // longitude 2.5, the query is longitude=2.5 followed by locale.
    suspend fun fetchNearbyLounges(latitude: Double?, longitude: Double?, locale: String, token: String): LoungeListResponsePayload {
        val query = buildList {
            latitude?.let { add("latitude" to it.toString()) }
            longitude?.let { add("longitude" to it.toString()) }
            add("locale" to locale)
        }
        return get("/api/lounges", token, query)
    }

    // Same query rules as fetchNearbyLounges, with the id placed into the path as given.
    suspend fun fetchLounge(id: String, latitude: Double?, longitude: Double?, locale: String, token: String): LoungeResponsePayload {
        val query = buildList {
            latitude?.let { add("latitude" to it.toString()) }
            longitude?.let { add("longitude" to it.toString()) }
            add("locale" to locale)
        }
        return get("/api/lounges/$id", token, query)
    }

    // Uses getTyped with a TypeToken because the payload is generic. A plain Class would lose
    // HostPreferenceProfile, and Gson would then fill the profile with a map.
    suspend fun fetchHostProfile(token: String): PreferenceProfileResponsePayload<HostPreferenceProfile> =
        getTyped(
            "/api/lounges/host-profile",
            token,
            object : TypeToken<PreferenceProfileResponsePayload<HostPreferenceProfile>>() {}.type
        )

    suspend fun saveHostProfile(profile: HostPreferenceProfile, locale: String, token: String): PreferenceProfileResponsePayload<HostPreferenceProfile> =
        postTyped(
            "/api/lounges/host-profile",
            token,
            mapOf("locale" to locale, "profile" to profile),
            setOf(200),
            object : TypeToken<PreferenceProfileResponsePayload<HostPreferenceProfile>>() {}.type
        )

    suspend fun fetchFinderProfile(token: String): PreferenceProfileResponsePayload<FinderPreferenceProfile> =
        getTyped(
            "/api/lounge-recommendations/profile",
            token,
            object : TypeToken<PreferenceProfileResponsePayload<FinderPreferenceProfile>>() {}.type
        )

    suspend fun saveFinderProfile(profile: FinderPreferenceProfile, locale: String, token: String): PreferenceProfileResponsePayload<FinderPreferenceProfile> =
        postTyped(
            "/api/lounge-recommendations/profile",
            token,
            mapOf("locale" to locale, "profile" to profile),
            setOf(200),
            object : TypeToken<PreferenceProfileResponsePayload<FinderPreferenceProfile>>() {}.type
        )

    // draft may be null; with serializeNulls it is sent as "draft": null.
    suspend fun createLoungeDraft(messages: List<ConversationMessage>, draft: LoungeDraft?, locale: String, token: String): DraftCreationResponsePayload =
        post("/api/lounges/create-chat", token, mapOf("messages" to messages, "draft" to draft, "locale" to locale))

    suspend fun publishLounge(draft: LoungeDraft, token: String): LoungeResponsePayload =
        post("/api/lounges", token, ApiPayloads.publishLounge(draft), setOf(200, 201))

    suspend fun updateLoungeStatus(loungeId: String, status: String, token: String): LoungeResponsePayload =
        post("/api/lounges/$loungeId/status", token, mapOf("status" to status))

    suspend fun fetchMyLounges(token: String): LoungeListResponsePayload = get("/api/lounges/mine", token)

    // prompt is always sent as an empty string, next to the coordinates, guest profile and locale.
    suspend fun recommendLounges(
        latitude: Double,
        longitude: Double,
        guestProfile: GuestApplicationProfile,
        locale: String,
        token: String
    ): RecommendationResponsePayload = post(
        "/api/lounge-recommendations/query",
        token,
        mapOf(
            "prompt" to "",
            "latitude" to latitude,
            "longitude" to longitude,
            "guestProfile" to guestProfile,
            "locale" to locale
        )
    )

    // A 404 is read as the endpoint being absent and yields an empty list; other API errors and
    // network failures still propagate.
    suspend fun fetchMyMatchSessions(token: String): MatchSessionListResponsePayload =
        try {
            get<MatchSessionListResponsePayload>("/api/lounge-match-sessions/my", token)
        } catch (error: LivingRoomApiException) {
            if (error.isCompatibilityMissing) MatchSessionListResponsePayload()
            else throw error
        }

    // The default filters by "review", while passing null sends no status parameter at all.
    suspend fun fetchHostApplications(token: String, status: String? = "review"): ApplicationListResponsePayload {
        val query = status?.let { listOf("status" to it) }.orEmpty()
        return get("/api/lounge-applications/host", token, query)
    }

    suspend fun fetchMyApplications(token: String): ApplicationListResponsePayload {
        return get("/api/lounge-applications/my", token)
    }

    suspend fun startApplication(
        loungeId: String,
        guestProfile: GuestApplicationProfile,
        token: String
    ): ApplicationResponsePayload = post(
        "/api/lounge-applications",
        token,
        mapOf(
            "loungeId" to loungeId,
            "guestProfile" to guestProfile
        ),
        setOf(200, 201)
    )

    // Tries the batch endpoint first and returns its sessions when it answers 200 or 201.
    suspend fun createMatchSessions(
        loungeIds: List<String>,
        guestProfile: GuestApplicationProfile,
        guestAvatar: GuestAvatarSnapshot,
        locale: String,
        token: String
    ): MatchSessionBatchResponsePayload =
        try {
            post<MatchSessionBatchResponsePayload>(
                "/api/lounge-match-sessions/batch",
                token,
                mapOf(
                    "loungeIds" to loungeIds,
                    "guestProfile" to guestProfile,
                    "guestAvatar" to guestAvatar,
                    "locale" to locale
                ),
                setOf(200, 201)
            )
        } catch (error: LivingRoomApiException) {
            if (!error.isCompatibilityMissing) throw error
            // On a 404 it makes one startApplication call per lounge, in order. If one call
            // throws, the exception propagates and the calls already made are not undone. An empty
            // loungeIds list gives an empty batch.
            val sessions = loungeIds.map { loungeId ->
                val legacyResponse = startApplication(loungeId, guestProfile, token)
                LoungeMatchSession.fromLegacyApplication(legacyResponse.application)
            }
            MatchSessionBatchResponsePayload(sessions = sessions)
        }

    suspend fun sendApplicationMessage(
        applicationId: String,
        message: String,
        locale: String,
        token: String
    ): ApplicationChatResponsePayload = post(
        "/api/lounge-applications/$applicationId/chat",
        token,
        mapOf(
            "message" to message,
            "locale" to locale
        )
    )

    // Sessions with a linked application go through the application chat endpoint, and that reply
    // is rebuilt as a match-session payload; all other sessions use the match-session chat
    // endpoint.
    suspend fun sendMatchSessionMessage(
        session: LoungeMatchSession,
        message: String,
        sendAs: MatchSendAs,
        locale: String,
        token: String
    ): MatchSessionChatResponsePayload {
        // A blank id counts as unlinked, the same as null.
        val applicationId = session.linkedApplicationId?.takeIf { it.isNotBlank() }
        if (applicationId == null) {
            return post(
                "/api/lounge-match-sessions/${session.id}/chat",
                token,
                mapOf(
                    "message" to message,
                    "sendAs" to sendAs.rawValue,
                    "locale" to locale
                )
            )
        }
        // sendAs is not part of the application chat request, so it is dropped on this path.
        val legacyResponse = sendApplicationMessage(applicationId, message, locale, token)
        return MatchSessionChatResponsePayload(
            session = LoungeMatchSession.fromLegacyApplication(legacyResponse.application),
            assistantMessage = legacyResponse.assistantMessage,
            wallet = legacyResponse.wallet
        )
    }

    suspend fun submitMatchSessions(
        sessionIds: List<String>,
        token: String
    ): MatchSessionSubmitResponsePayload = post(
        "/api/lounge-match-sessions/submit",
        token,
        mapOf("sessionIds" to sessionIds),
        setOf(200, 201)
    )

    // true becomes the decision string "approve" and false becomes "reject".
    suspend fun reviewApplication(
        applicationId: String,
        approve: Boolean,
        note: String,
        token: String
    ): ApplicationResponsePayload = post(
        "/api/lounge-applications/$applicationId/review",
        token,
        mapOf(
            "decision" to if (approve) "approve" else "reject",
            "note" to note
        )
    )

    suspend fun submitReport(
        entityType: String,
        entityId: String,
        reasonCode: String,
        message: String,
        token: String
    ): ReportResponsePayload = post(
        "/api/reports",
        token,
        mapOf(
            "entityType" to entityType,
            "entityID" to entityId,
            "reasonCode" to reasonCode,
            "message" to message
        ),
        setOf(200, 201)
    )

    // reified T lets callers name only the result type. T::class.java is erased, so this suits
    // non-generic payloads only, and GET always expects exactly 200.
    private suspend inline fun <reified T : Any> get(path: String, token: String, query: List<Pair<String, String>> = emptyList()): T =
        request(path, "GET", token, body = null, expectedStatuses = setOf(200), query = query, clazz = T::class.java)

    // Accepts only 200 unless the caller widens expectedStatuses; token may be null for the
    // unauthenticated guest call.
    private suspend inline fun <reified T : Any> post(
        path: String,
        token: String?,
        body: Any?,
        expectedStatuses: Set<Int> = setOf(200)
    ): T = request(path, "POST", token, body, expectedStatuses, emptyList(), T::class.java)

    // The Typed variants take a full Type for generic payloads and never send query parameters.
    private suspend fun <T> getTyped(path: String, token: String?, type: Type): T =
        requestTyped(path, "GET", token, null, setOf(200), emptyList(), type)

    private suspend fun <T> postTyped(
        path: String,
        token: String?,
        body: Any?,
        expectedStatuses: Set<Int>,
        type: Type
    ): T = requestTyped(path, "POST", token, body, expectedStatuses, emptyList(), type)

    // A Class is itself a Type, so this hands straight over to requestTyped.
    private suspend fun <T> request(
        path: String,
        method: String,
        token: String?,
        body: Any?,
        expectedStatuses: Set<Int>,
        query: List<Pair<String, String>>,
        clazz: Class<T>
    ): T = requestTyped(path, method, token, body, expectedStatuses, query, clazz)

    // Takes a full Type so that generic payloads keep their type arguments when parsed.
    private suspend fun <T> requestTyped(
        path: String,
        method: String,
        token: String?,
        body: Any?,
        expectedStatuses: Set<Int>,
        query: List<Pair<String, String>>,
        type: Type
    ): T = withContext(Dispatchers.IO) {
        // trimEnd drops a trailing slash from baseUrl, so joining it with a path that starts with
        // "/" gives no double slash; toHttpUrl throws IllegalArgumentException if the result is
        // not a valid URL.
        val urlBuilder = "${baseUrl.trimEnd('/')}$path".toHttpUrl().newBuilder()
        // addQueryParameter percent-encodes keys and values and keeps the list order.
        query.forEach { (key, value) -> urlBuilder.addQueryParameter(key, value) }
        val builder = Request.Builder()
            .url(urlBuilder.build())
            .addHeader("Content-Type", "application/json")
        // A null or blank token adds no Authorization header, which is how the guest call goes out
        // anonymously.
        if (!token.isNullOrBlank()) {
            builder.addHeader("Authorization", "Bearer $token")
        }
        // OkHttp refuses a body on GET and requires one on POST. So GET gets null, any other
        // method gets JSON, and a null body is sent as "{}".
        val requestBody = if (method == "GET") {
            null
        } else {
            gson.toJson(body ?: emptyMap<String, Any>()).toRequestBody("application/json; charset=utf-8".toMediaType())
        }
        builder.method(method, requestBody)
        // execute blocks, which is why the whole call runs on Dispatchers.IO; use closes the
        // response on every path, including the throw.
        client.newCall(builder.build()).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            // Example: registerStart accepts 200 and 202, so a 409 throws with the server's
            // message, or with the 409 fallback text if the body has none.
            if (response.code !in expectedStatuses) {
                throw LivingRoomApiException(
                    response.code,
                    parseServerMessage(raw) ?: friendlyHttpMessage(response.code)
                )
            }
            // Gson returns null for empty input, so a blank body is parsed as "{}" to get an
            // object with its default values instead.
            if (raw.isBlank()) gson.fromJson<T>("{}", type) else gson.fromJson<T>(raw, type)
        }
    }

    // Returns the "message" field, else the "error" field, as a string. A blank body, non-JSON
    // text, non-object JSON or any failed conversion gives null through runCatching.
    private fun parseServerMessage(raw: String): String? {
        if (raw.isBlank()) return null
        return runCatching {
            val json = JsonParser.parseString(raw).asJsonObject
            json.get("message")?.asString ?: json.get("error")?.asString
        }.getOrNull()
    }

    // Fallback texts, used only when the server sent no readable message. A 503, for instance,
    // takes the 500..599 branch, and unlisted codes such as 418 get the generic text.
    private fun friendlyHttpMessage(statusCode: Int): String = when (statusCode) {
        400 -> "请求参数错误"
        401 -> "登录已失效"
        403 -> "需要注册账号或账号受限"
        404 -> "未找到对应内容"
        409 -> "该邮箱已注册"
        413 -> "请求内容过大"
        429 -> "请求过于频繁"
        in 500..599 -> "服务器暂时不可用"
        else -> "网络请求失败"
    }
}
