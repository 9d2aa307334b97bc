package livingroom.stub

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A small in-memory stand-in for the app's JSON server, written from the client's calls alone
 * (paths, bodies, expected statuses and payload fields). Nothing is persisted, and every request
 * runs under one lock. Errors are `{"message": "..."}`: 400 bad input, 401 no/unknown token or
 * wrong password, 403 guest token where an account is needed or not your resource, 404 unknown id,
 * 409 conflict.
 *
 * Sign-in codes come from [SignInCodes], and every AI reply, verdict and score from [StubAi].
 */
class LivingRoomStubServer(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val lock = Any()
    private val codes = SignInCodes()

    private val accounts = mutableMapOf<String, Account>()
    private val accountByEmail = mutableMapOf<String, Account>()
    private val guestByDevice = mutableMapOf<String, Account>()
    private val tokens = mutableMapOf<String, Account>()
    private val challenges = mutableMapOf<String, Challenge>()
    private val lounges = mutableMapOf<String, LoungeRecord>()
    private val sessions = mutableMapOf<String, SessionRecord>()
    private val applications = mutableMapOf<String, ApplicationRecord>()
    private val reports = mutableListOf<Map<String, Any?>>()
    private val balances = mutableMapOf<String, Int>()
    private val trusted = mutableSetOf<String>()
    private var lastMillis = 0L

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    fun start(): LivingRoomStubServer {
        server.executor = executor
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor.shutdownNow()
    }

    /** The last sign-in code issued for [email] (trimmed, lower-cased), or null. */
    fun lastCode(email: String): String? = codes.last(email)

    fun setBalance(email: String, balance: Int) {
        synchronized(lock) { balances[normalizeEmail(email)] = balance }
    }

    /** From now on loginStart for [email] answers with a token at once, without a code. */
    fun trustAccount(email: String) {
        synchronized(lock) { trusted += normalizeEmail(email) }
    }

    // ---- records ----

    /** A guest account has no email; [profiles] holds the saved {profile, locale} by "host"/"finder". */
    private class Account(
        val key: String, val email: String?, val password: String?, val nickname: String?, val createdAt: String,
    ) {
        var lastLoginAt: String? = null
        val profiles = mutableMapOf<String, Map<String, Any?>>()
        val isGuest: Boolean get() = email == null
    }

    private class Challenge(
        val id: String, val register: Boolean, val email: String, val password: String,
        val nickname: String?, val code: String, val expiresAt: Instant,
    )

    private class LoungeRecord(
        val id: String, val hostKey: String, val draft: Draft,
        val latitude: Double, val longitude: Double, val createdAt: String,
    ) {
        var status = "published"
        var updatedAt = createdAt
    }

    private class SessionRecord(
        val id: String, val lounge: LoungeRecord, val guestKey: String,
        val guestProfile: GuestProfile, val guestAvatar: GuestAvatar, val createdAt: String,
    ) {
        var status = "active"
        var progress = StubAi.start(lounge.draft.rules)
        val transcript = mutableListOf<Message>()
        var submittedAt: String? = null
        var linkedApplicationId: String? = null
        var updatedAt = createdAt
    }

    private class ApplicationRecord(
        val id: String, val lounge: LoungeRecord, val guestKey: String, val guestProfile: GuestProfile,
        val createdAt: String, val sourceMatchSessionId: String? = null,
    ) {
        var status = "started"
        var policyVerdict: String? = null
        var fitVerdict: String? = null
        var aiSummary: String? = null
        var progress = StubAi.start(lounge.draft.rules)
        val transcript = mutableListOf<Message>()
        var matchTranscript: List<Message>? = null
        var submittedAt: String? = null
        var reviewNote: String? = null
        var updatedAt = createdAt
    }

    private class Request(
        val method: String, val path: List<String>, val query: Map<String, String>,
        val body: JsonObject, val token: String?,
    )

    private class Reply(val status: Int, val body: Any)

    private class ApiError(val status: Int, override val message: String) : RuntimeException(message)

    private fun fail(status: Int, message: String): Nothing = throw ApiError(status, message)

    // ---- HTTP plumbing ----

    private fun handle(exchange: HttpExchange) {
        val reply = try {
            val request = read(exchange)
            synchronized(lock) { route(request) }
        } catch (e: ApiError) {
            Reply(e.status, mapOf("message" to e.message))
        } catch (e: JsonParseException) {
            Reply(400, mapOf("message" to "request body is not valid JSON"))
        } catch (e: Exception) {
            Reply(500, mapOf("message" to "stub server error: $e"))
        }
        val bytes = gson.toJson(reply.body).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(reply.status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun read(exchange: HttpExchange): Request {
        val text = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
        val body = if (text.isBlank()) JsonObject() else {
            JsonParser.parseString(text) as? JsonObject ?: fail(400, "the body must be a JSON object")
        }
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val parts = it.split("=", limit = 2).map { part -> URLDecoder.decode(part, Charsets.UTF_8) }
            parts[0] to parts.getOrElse(1) { "" }
        }
        val token = exchange.requestHeaders.getFirst("Authorization")
            ?.removePrefix("Bearer ")?.trim()?.ifBlank { null }
        val path = exchange.requestURI.path.trimEnd('/')
        if (!path.startsWith("/api/")) fail(404, "no such endpoint")
        val segments = path.removePrefix("/api/").split("/")
        return Request(exchange.requestMethod.uppercase(), segments, query, body, token)
    }

    private fun route(req: Request): Reply {
        val p = req.path
        return when ("${req.method} ${p.joinToString("/")}") {
            "POST auth/guest" -> guest(req)
            "POST auth/register/start" -> signInStart(req, register = true)
            "POST auth/register/verify" -> signInVerify(req, register = true)
            "POST auth/login/start" -> signInStart(req, register = false)
            "POST auth/login/verify" -> signInVerify(req, register = false)
            "GET auth/me" -> me(req)
            "GET wallet" -> Reply(200, mapOf("wallet" to wallet(caller(req))))
            "POST bootstrap" -> Reply(200, mapOf("wallet" to wallet(caller(req)), "migratedTokens" to 0))
            "GET lounges" -> browse(req)
            "POST lounges" -> publish(req)
            "GET lounges/mine" -> myLounges(req)
            "POST lounges/create-chat" -> draftChat(req)
            "GET lounges/host-profile", "POST lounges/host-profile" -> profile(req, "host", HostProfile::from)
            "GET lounge-recommendations/profile", "POST lounge-recommendations/profile" ->
                profile(req, "finder", FinderProfile::from)
            "POST lounge-recommendations/query" -> recommend(req)
            "GET lounge-match-sessions/my" -> mySessions(req)
            "POST lounge-match-sessions/batch" -> startSessions(req)
            "POST lounge-match-sessions/submit" -> submitSessions(req)
            "POST lounge-applications" -> startApplication(req)
            "GET lounge-applications/my" -> myApplications(req)
            "GET lounge-applications/host" -> hostApplications(req)
            "POST reports" -> report(req)
            else -> {
                // Paths with an id in second place, matched with the id replaced by {id}.
                val id = p.getOrElse(1) { "" }
                when (if (p.size < 2) "" else "${req.method} ${(listOf(p[0], "{id}") + p.drop(2)).joinToString("/")}") {
                    "GET lounges/{id}" -> oneLounge(req, id)
                    "POST lounges/{id}/status" -> loungeStatus(req, id)
                    "POST lounge-match-sessions/{id}/chat" -> sessionChat(req, id)
                    "POST lounge-applications/{id}/chat" -> applicationChat(req, id)
                    "POST lounge-applications/{id}/review" -> review(req, id)
                    else -> fail(404, "no such endpoint: ${req.method} /api/${p.joinToString("/")}")
                }
            }
        }
    }

    /** Fixed-width ISO-8601 UTC timestamps, strictly increasing, so newer always sorts later. */
    private fun now(): String {
        lastMillis = maxOf(System.currentTimeMillis(), lastMillis + 1)
        return TIMESTAMP.format(Instant.ofEpochMilli(lastMillis))
    }

    private fun newId(): String = UUID.randomUUID().toString()

    // ---- accounts and wallets ----

    private fun caller(req: Request): Account {
        val token = req.token ?: fail(401, "missing token")
        return tokens[token] ?: fail(401, "unknown token")
    }

    private fun user(req: Request): Account =
        caller(req).also { if (it.isGuest) fail(403, "a registered account is needed") }

    private fun issueToken(account: Account): String = newId().replace("-", "").also { tokens[it] = account }

    private fun userJson(account: Account): Map<String, Any?>? = if (account.isGuest) null else mapOf(
        "id" to account.key, "email" to account.email, "nickname" to account.nickname,
        "createdAt" to account.createdAt, "lastLoginAt" to account.lastLoginAt,
    )

    /**
     * Wallets are a stand-in as well: nothing is ever charged, and every wallet answers balance 0
     * unless a test set one with [setBalance] (guests, having no email, always stay at 0).
     */
    private fun wallet(account: Account): Map<String, Any> =
        mapOf("balance" to (account.email?.let { balances[it] } ?: 0), "accountKey" to account.key)

    private fun me(req: Request): Reply {
        val account = caller(req)
        val sessionType = if (account.isGuest) "guest" else "user"
        return Reply(200, mapOf("sessionType" to sessionType, "user" to userJson(account), "wallet" to wallet(account)))
    }

    private fun signedIn(account: Account, status: Int): Reply {
        account.lastLoginAt = now()
        val body = mapOf(
            "token" to issueToken(account), "sessionType" to "user", "user" to userJson(account),
            "wallet" to wallet(account), "migratedTokens" to 0,
        )
        return Reply(status, body)
    }

    private fun guest(req: Request): Reply {
        val deviceId = req.body.str("deviceId").ifBlank { fail(400, "deviceId is required") }
        val account = guestByDevice.getOrPut(deviceId) {
            Account("guest-${newId()}", null, null, null, now()).also { accounts[it.key] = it }
        }
        return Reply(200, mapOf("token" to issueToken(account), "sessionType" to "guest", "wallet" to wallet(account)))
    }

    private fun signInStart(req: Request, register: Boolean): Reply {
        val email = normalizeEmail(req.body.str("email"))
        val password = req.body.field("password")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val known = accountByEmail[email]
        if (register) {
            if (email.isBlank() || "@" !in email) fail(400, "a valid email is required")
            if (password.length < 6) fail(400, "the password needs at least 6 characters")
            if (known != null) fail(409, "this email is already registered")
        } else {
            if (known == null || known.password != password) fail(401, "wrong email or password")
            if (email in trusted) return signedIn(known, 200)
        }
        val challenge = Challenge(
            newId(), register, email, password, req.body.str("nickname").ifBlank { null },
            codes.issue(email), Instant.now().plusSeconds(600),
        )
        challenges[challenge.id] = challenge
        val body = mapOf(
            "challengeId" to challenge.id, "expiresAt" to TIMESTAMP.format(challenge.expiresAt),
            "resendAfterSeconds" to 60,
        )
        return Reply(if (register) 202 else 200, body)
    }

    private fun signInVerify(req: Request, register: Boolean): Reply {
        val challenge = challenges[req.body.str("challengeId")]?.takeIf { it.register == register }
            ?: fail(404, "unknown challenge")
        if (Instant.now().isAfter(challenge.expiresAt)) fail(400, "the code has expired")
        if (req.body.str("code") != challenge.code) fail(400, "wrong code")
        challenges.remove(challenge.id)
        if (!register) return signedIn(accountByEmail.getValue(challenge.email), 200)
        if (challenge.email in accountByEmail) fail(409, "this email is already registered")
        val account = Account(newId(), challenge.email, challenge.password, challenge.nickname, now())
        accounts[account.key] = account
        accountByEmail[challenge.email] = account
        return signedIn(account, 201)
    }

    private fun profile(req: Request, kind: String, parse: (JsonObject) -> Any): Reply {
        val account = user(req)
        if (req.method == "POST") {
            val profile = parse(req.body.obj("profile") ?: fail(400, "profile is required"))
            account.profiles[kind] = mapOf("profile" to profile, "locale" to req.body.str("locale").ifBlank { null })
        }
        return Reply(200, account.profiles[kind] ?: mapOf("profile" to null, "locale" to null))
    }

    // ---- lounges ----

    private class Point(val latitude: Double, val longitude: Double)

    private fun point(req: Request): Point? {
        val lat = req.query["latitude"] ?: return null
        val lng = req.query["longitude"] ?: return null
        return Point(
            lat.toDoubleOrNull() ?: fail(400, "latitude is not a number"),
            lng.toDoubleOrNull() ?: fail(400, "longitude is not a number"),
        )
    }

    /** Haversine distance, rounded to 100 m. */
    private fun distanceMeters(from: Point, lounge: LoungeRecord): Int {
        val rad = Math.PI / 180
        val a = sin((lounge.latitude - from.latitude) * rad / 2).pow(2) +
            cos(from.latitude * rad) * cos(lounge.latitude * rad) *
            sin((lounge.longitude - from.longitude) * rad / 2).pow(2)
        return (2 * 6_371_000 * asin(sqrt(a)) / 100).roundToInt() * 100
    }

    private fun bucket(meters: Int): String = when {
        meters < 1_000 -> "<1km"
        meters < 3_000 -> "1-3km"
        meters < 10_000 -> "3-10km"
        else -> "10km+"
    }

    private fun coarse(lounge: LoungeRecord): Map<String, Any> {
        val lat = (lounge.latitude * 100).roundToInt() / 100.0
        val lng = (lounge.longitude * 100).roundToInt() / 100.0
        return mapOf("latitude" to lat, "longitude" to lng, "cellId" to "cell:$lat,$lng", "displayRadiusMeters" to 1000)
    }

    private fun exact(lounge: LoungeRecord): Map<String, Any> =
        mapOf("latitude" to lounge.latitude, "longitude" to lounge.longitude, "address" to lounge.draft.exactAddress)

    private fun approvedCount(lounge: LoungeRecord): Int =
        applications.values.count { it.lounge == lounge && it.status == "approved" }

    /** A lounge as [viewer] may see it: the exact location only for its host or an approved guest. */
    private fun loungeJson(
        lounge: LoungeRecord, viewer: Account, point: Point? = null, withCounts: Boolean = false,
    ): Map<String, Any?> {
        val draft = lounge.draft
        val application = applications.values.filter { it.lounge == lounge && it.guestKey == viewer.key }
            .maxByOrNull { it.createdAt }
        val session = sessions.values.filter { it.lounge == lounge && it.guestKey == viewer.key }
            .maxByOrNull { it.createdAt }
        val reveal = viewer.key == lounge.hostKey || application?.status == "approved"
        val distance = point?.let { distanceMeters(it, lounge) }
        val json = linkedMapOf(
            "id" to lounge.id, "title" to draft.title, "startsAt" to draft.startsAt,
            "durationMinutes" to draft.durationMinutes, "publicDescription" to draft.publicDescription,
            "approximateDistanceMeters" to distance, "distanceBucket" to distance?.let(::bucket),
            "maxGuests" to draft.maxGuests, "currentGuests" to approvedCount(lounge),
            "advancedRequirements" to draft.advancedRequirements, "publicTags" to draft.publicTags,
            "locale" to draft.locale, "status" to lounge.status, "coarseLocation" to coarse(lounge),
            "canRevealExactLocation" to reveal, "viewerApplicationStatus" to application?.status,
            "viewerMatchStatus" to session?.status, "exactLocation" to if (reveal) exact(lounge) else null,
            "rules" to draft.rules,
            "hostProfileSnapshot" to accounts[lounge.hostKey]?.profiles?.get("host")?.get("profile"),
            "hostAccountKey" to lounge.hostKey, "createdAt" to lounge.createdAt, "updatedAt" to lounge.updatedAt,
        )
        if (withCounts) {
            json["activeMatchSessionCount"] = sessions.values.count { it.lounge == lounge && it.status in OPEN_SESSION }
            json["reviewApplicationCount"] = applications.values.count { it.lounge == lounge && it.status == "review" }
        }
        return json
    }

    private fun lounge(id: String): LoungeRecord = lounges[id] ?: fail(404, "unknown lounge")

    private fun browse(req: Request): Reply {
        val viewer = caller(req)
        val point = point(req)
        val published = lounges.values.filter { it.status == "published" }
        val listed = if (point == null) {
            published.sortedByDescending { it.createdAt }
        } else {
            published.map { it to distanceMeters(point, it) }
                .filter { it.second <= 50_000 }
                .sortedBy { it.second }
                .map { it.first }
        }
        return Reply(200, mapOf("lounges" to listed.map { loungeJson(it, viewer, point) }))
    }

    private fun oneLounge(req: Request, id: String): Reply {
        val viewer = caller(req)
        return Reply(200, mapOf("lounge" to loungeJson(lounge(id), viewer, point(req))))
    }

    private fun myLounges(req: Request): Reply {
        val host = user(req)
        val mine = lounges.values.filter { it.hostKey == host.key }.sortedByDescending { it.createdAt }
        return Reply(200, mapOf("lounges" to mine.map { loungeJson(it, host, withCounts = true) }))
    }

    private fun publish(req: Request): Reply {
        val host = user(req)
        val draft = Draft.from(req.body)
        val problems = draft.validationKeys()
        if (problems.isNotEmpty()) fail(400, "the draft is incomplete: ${problems.joinToString(", ")}")
        val lounge = LoungeRecord(newId(), host.key, draft, draft.exactLatitude!!, draft.exactLongitude!!, now())
        lounges[lounge.id] = lounge
        return Reply(201, mapOf("lounge" to loungeJson(lounge, host)))
    }

    private fun loungeStatus(req: Request, id: String): Reply {
        val account = caller(req)
        val lounge = lounge(id)
        if (lounge.hostKey != account.key) fail(403, "not your lounge")
        val status = req.body.str("status")
        if (status !in setOf("published", "closed")) fail(400, "status must be published or closed")
        lounge.status = status
        lounge.updatedAt = now()
        return Reply(200, mapOf("lounge" to loungeJson(lounge, account, withCounts = true)))
    }

    private fun draftChat(req: Request): Reply {
        val account = caller(req)
        val messages = req.body.field("messages")?.takeIf { it.isJsonArray }?.asJsonArray
            ?.mapNotNull { it as? JsonObject }
            ?.map { Message(it.str("participant"), it.str("content"), it.str("createdAt")) }
            .orEmpty()
        val turn = StubAi.draftTurn(messages, Draft.from(req.body.obj("draft")))
        val body = mapOf(
            "blocked" to turn.blocked, "assistantMessage" to turn.reply, "draft" to turn.draft,
            "wallet" to wallet(account), "moderation" to turn.moderation,
        )
        return Reply(200, body)
    }

    // ---- recommendations ----

    private fun recommend(req: Request): Reply {
        val account = user(req)
        val lat = req.body.double("latitude")
        val lng = req.body.double("longitude")
        val point = if (lat != null && lng != null) Point(lat, lng) else null
        val guest = GuestProfile.from(req.body.obj("guestProfile"))
        val ranked = lounges.values
            .filter { it.status == "published" && it.hostKey != account.key }
            .map { lounge ->
                val distance = point?.let { distanceMeters(it, lounge) }
                Triple(lounge, distance, StubAi.score(lounge.draft, approvedCount(lounge), distance, guest))
            }
            .sortedWith(compareBy({ -it.third.composite }, { it.second ?: Int.MAX_VALUE }))
        val recommendations = ranked.map { (lounge, distance, score) ->
            mapOf(
                "id" to lounge.id, "title" to lounge.draft.title, "startsAt" to lounge.draft.startsAt,
                "durationMinutes" to lounge.draft.durationMinutes,
                "publicDescription" to lounge.draft.publicDescription, "publicTags" to lounge.draft.publicTags,
                "currentGuests" to approvedCount(lounge), "maxGuests" to lounge.draft.maxGuests,
                "approximateDistanceMeters" to (distance ?: 0), "coarseLocation" to coarse(lounge),
                "fitVerdict" to score.fitVerdict, "compositeScore" to score.composite,
                "distanceScore" to score.distance, "capacityScore" to score.capacity,
                "hostRuleScore" to score.hostRule, "intentScore" to score.intent,
                "decisionReasons" to score.reasons,
                "reason" to "${score.fitVerdict.replace('_', ' ')}: ${score.reasons.joinToString("; ")}.",
            )
        }
        return Reply(200, mapOf("recommendations" to recommendations, "wallet" to wallet(account)))
    }

    // ---- pre-match sessions ----

    private fun sessionJson(session: SessionRecord, viewer: Account): Map<String, Any?> {
        val progress = session.progress
        return linkedMapOf(
            "id" to session.id, "loungeId" to session.lounge.id, "guestAccountKey" to session.guestKey,
            "hostAccountKey" to session.lounge.hostKey, "status" to session.status,
            "summary" to progress.summary(session.lounge.draft.title), "fitVerdict" to progress.fitVerdict,
            "readyToSubmit" to (session.status == "ready_to_submit"), "submittedAt" to session.submittedAt,
            "transcript" to session.transcript, "guestAvatarSnapshot" to session.guestAvatar,
            "guestProfile" to session.guestProfile, "lounge" to loungeJson(session.lounge, viewer),
            "linkedApplicationId" to session.linkedApplicationId, "phase" to session.status,
            "readinessScore" to progress.readinessScore, "readinessThreshold" to StubAi.READINESS_THRESHOLD,
            "confidence" to progress.confidence, "decisionReasons" to progress.decisionReasons,
            "nextQuestion" to progress.nextQuestion, "answeredTopics" to progress.answered,
            "missingTopics" to progress.missing, "requiredTopicCount" to progress.topics.size,
            "createdAt" to session.createdAt, "updatedAt" to session.updatedAt,
        )
    }

    private fun ownSession(account: Account, id: String): SessionRecord {
        val session = sessions[id] ?: fail(404, "unknown match session")
        if (session.guestKey != account.key) fail(403, "not your match session")
        return session
    }

    private fun mySessions(req: Request): Reply {
        val account = caller(req)
        val mine = sessions.values.filter { it.guestKey == account.key }.sortedByDescending { it.updatedAt }
        return Reply(200, mapOf("sessions" to mine.map { sessionJson(it, account) }))
    }

    private fun startSessions(req: Request): Reply {
        val account = user(req)
        val targets = req.body.list("loungeIds").distinct().ifEmpty { fail(400, "loungeIds is empty") }.map(::lounge)
        if (targets.any { it.hostKey == account.key }) fail(409, "you cannot match with your own lounge")
        if (targets.any { it.status != "published" }) fail(409, "the lounge is closed")
        val profile = GuestProfile.from(req.body.obj("guestProfile"))
        val avatar = GuestAvatar.from(req.body.obj("guestAvatar"))
        val started = targets.map { lounge ->
            val open = sessions.values.firstOrNull {
                it.lounge == lounge && it.guestKey == account.key && it.status in OPEN_SESSION
            }
            open ?: SessionRecord(newId(), lounge, account.key, profile, avatar, now()).also { session ->
                val opening = StubAi.opening(lounge.draft.title, lounge.draft.rules)
                session.transcript += Message("host_avatar", opening, session.createdAt)
                sessions[session.id] = session
            }
        }
        return Reply(201, mapOf("sessions" to started.map { sessionJson(it, account) }, "wallet" to wallet(account)))
    }

    private fun sessionChat(req: Request, id: String): Reply {
        val account = caller(req)
        val session = ownSession(account, id)
        if (session.status !in OPEN_SESSION || session.submittedAt != null) fail(409, "this match chat is closed")
        val sendAs = req.body.str("sendAs").ifBlank { "user" }
        if (sendAs !in setOf("user", "avatar")) fail(400, "sendAs must be user or avatar")
        val text = req.body.str("message").ifBlank { fail(400, "message is required") }
        session.transcript += Message(if (sendAs == "avatar") "guest_avatar" else "guest_user", text, now())
        val turn = StubAi.interview(session.lounge.draft.rules, session.progress.answered, text, StubAi.MATCH_DONE)
        session.progress = turn
        session.status = when {
            turn.conflict != null -> "not_fit"
            turn.complete -> "ready_to_submit"
            else -> "active"
        }
        session.updatedAt = now()
        session.transcript += Message("host_avatar", turn.reply, session.updatedAt)
        val body = mapOf(
            "session" to sessionJson(session, account), "assistantMessage" to turn.reply, "wallet" to wallet(account),
        )
        return Reply(200, body)
    }

    private fun submitSessions(req: Request): Reply {
        val account = caller(req)
        val chosen = req.body.list("sessionIds").distinct().ifEmpty { fail(400, "sessionIds is empty") }
            .map { ownSession(account, it) }
        val ready = chosen.filter {
            it.status == "ready_to_submit" && it.submittedAt == null && it.linkedApplicationId == null
        }
        if (ready.isEmpty()) fail(409, "none of these match sessions can be submitted")
        val created = ready.map { session ->
            val at = now()
            val application =
                ApplicationRecord(newId(), session.lounge, account.key, session.guestProfile, at, session.id)
            application.status = "review"
            application.policyVerdict = "clear"
            application.fitVerdict = session.progress.fitVerdict
            application.aiSummary = session.progress.summary(session.lounge.draft.title)
            application.progress = session.progress
            application.transcript += session.transcript
            application.matchTranscript = session.transcript.toList()
            application.submittedAt = at
            applications[application.id] = application
            session.status = "submitted"
            session.submittedAt = at
            session.linkedApplicationId = application.id
            session.updatedAt = at
            application
        }
        val body = mapOf(
            "applications" to created.map { applicationJson(it, account) },
            "sessions" to chosen.map { sessionJson(it, account) },
        )
        return Reply(201, body)
    }

    // ---- applications ----

    private fun applicationJson(application: ApplicationRecord, viewer: Account): Map<String, Any?> {
        val approved = application.status == "approved"
        return linkedMapOf(
            "id" to application.id, "loungeId" to application.lounge.id,
            "guestAccountKey" to application.guestKey, "hostAccountKey" to application.lounge.hostKey,
            "status" to application.status, "policyVerdict" to application.policyVerdict,
            "fitVerdict" to application.fitVerdict, "aiSummary" to application.aiSummary,
            "guestProfile" to application.guestProfile, "transcript" to application.transcript,
            "sourceMatchSessionId" to application.sourceMatchSessionId,
            "matchSummary" to application.sourceMatchSessionId?.let { application.aiSummary },
            "matchTranscript" to application.matchTranscript, "exactLocationRevealed" to approved,
            "submittedAt" to application.submittedAt, "createdAt" to application.createdAt,
            "updatedAt" to application.updatedAt, "lounge" to loungeJson(application.lounge, viewer),
            "exactLocation" to if (approved) exact(application.lounge) else null,
            "reviewNote" to application.reviewNote,
        )
    }

    private fun startApplication(req: Request): Reply {
        val account = user(req)
        val lounge = lounge(req.body.str("loungeId"))
        val profile = GuestProfile.from(req.body.obj("guestProfile"))
        val problems = profile.validationKeys()
        if (problems.isNotEmpty()) fail(400, "the guest profile is incomplete: ${problems.joinToString(", ")}")
        if (lounge.hostKey == account.key) fail(409, "you cannot apply to your own lounge")
        if (lounge.status != "published") fail(409, "the lounge is closed")
        if (applications.values.any { it.lounge == lounge && it.guestKey == account.key && it.status != "rejected" }) {
            fail(409, "you already have an open application to this lounge")
        }
        val application = ApplicationRecord(newId(), lounge, account.key, profile, now())
        val opening = StubAi.opening(lounge.draft.title, lounge.draft.rules)
        application.transcript += Message("host_avatar", opening, application.createdAt)
        applications[application.id] = application
        return Reply(201, mapOf("application" to applicationJson(application, account)))
    }

    private fun applicationChat(req: Request, id: String): Reply {
        val account = caller(req)
        val application = applications[id] ?: fail(404, "unknown application")
        if (application.guestKey != account.key) fail(403, "not your application")
        if (application.status !in setOf("started", "interviewing")) fail(409, "this application chat is closed")
        val text = req.body.str("message").ifBlank { fail(400, "message is required") }
        application.transcript += Message("guest_user", text, now())
        val rules = application.lounge.draft.rules
        val turn = StubAi.interview(rules, application.progress.answered, text, StubAi.APPLICATION_DONE)
        application.progress = turn
        application.updatedAt = now()
        application.aiSummary = turn.summary(application.lounge.draft.title)
        application.fitVerdict = turn.fitVerdict
        when {
            turn.conflict != null -> {
                application.status = "rejected"
                application.policyVerdict = "blocked"
            }
            turn.complete -> {
                application.status = "review"
                application.policyVerdict = "clear"
                application.submittedAt = application.updatedAt
            }
            else -> application.status = "interviewing"
        }
        application.transcript += Message("host_avatar", turn.reply, application.updatedAt)
        val body = mapOf(
            "application" to applicationJson(application, account), "assistantMessage" to turn.reply,
            "wallet" to wallet(account),
        )
        return Reply(200, body)
    }

    private fun myApplications(req: Request): Reply {
        val account = caller(req)
        val mine = applications.values.filter { it.guestKey == account.key }.sortedByDescending { it.updatedAt }
        return Reply(200, mapOf("applications" to mine.map { applicationJson(it, account) }))
    }

    private fun hostApplications(req: Request): Reply {
        val host = user(req)
        val status = req.query["status"]?.ifBlank { null }
        val received = applications.values
            .filter { it.lounge.hostKey == host.key && (status == null || it.status == status) }
            .sortedByDescending { it.updatedAt }
        return Reply(200, mapOf("applications" to received.map { applicationJson(it, host) }))
    }

    private fun review(req: Request, id: String): Reply {
        val host = caller(req)
        val application = applications[id] ?: fail(404, "unknown application")
        if (application.lounge.hostKey != host.key) fail(403, "not your lounge")
        val decision = req.body.str("decision")
        if (decision !in setOf("approve", "reject")) fail(400, "decision must be approve or reject")
        if (application.status != "review") fail(409, "this application is not in review")
        if (decision == "approve" && approvedCount(application.lounge) >= application.lounge.draft.maxGuests) {
            fail(409, "the lounge is full")
        }
        application.status = if (decision == "approve") "approved" else "rejected"
        application.reviewNote = req.body.str("note").ifBlank { null }
        application.updatedAt = now()
        return Reply(200, mapOf("application" to applicationJson(application, host)))
    }

    // ---- reports ----

    private fun report(req: Request): Reply {
        caller(req)
        val entityType = req.body.str("entityType")
        val entityId = req.body.str("entityID")
        val reasonCode = req.body.str("reasonCode").ifBlank { fail(400, "reasonCode is required") }
        if (entityType == "lounge") lounge(entityId)
        val report = mapOf(
            "id" to newId(), "entityType" to entityType, "entityId" to entityId, "reasonCode" to reasonCode,
            "message" to req.body.str("message"), "status" to "received", "createdAt" to now(),
        )
        reports += report
        return Reply(201, mapOf("report" to report))
    }

    private companion object {
        val OPEN_SESSION = setOf("active", "ready_to_submit")
        val TIMESTAMP: DateTimeFormatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
    }
}
