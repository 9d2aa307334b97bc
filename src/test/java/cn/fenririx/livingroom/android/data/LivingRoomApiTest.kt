/*
 * Exercises LivingRoomApi against the shared stub server, and against throwaway local servers for
 * error and fallback paths. Each test signs up fresh accounts through signUp, which reads the
 * issued code back from the stub. Every draft gets random coordinates, so tests can share one
 * server without colliding. Lounges are published before sessions or applications refer to them.
 * The asserted statuses follow the stub's changes from started or active through review to
 * approved or rejected. The fake helper scripts a status and body per request path, and the test
 * checks how the client turns them into results or LivingRoomApiException.
 */
package cn.fenririx.livingroom.android.data

import cn.fenririx.livingroom.android.TestServer
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.UUID
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class LivingRoomApiTest {
    /**
     * One stub serves every test, and nothing here clears its accounts or lounges, which is why
     * emails and coordinates are randomised.
     */
    private val stub = TestServer.stub
    private val api = LivingRoomApi(livingRoomGson(), stub.baseUrl)
    private val profile = GuestApplicationProfile(true, "25-34", "Shanghai", listOf("boardgames"), bio = "I bring tea.")

    /**
     * A random UUID keeps each address unused, since the stub answers 409 when an email is
     * registered twice.
     */
    private fun email() = "u${UUID.randomUUID()}@example.com"

    /**
     * Returns the session token of a new account; the two !! fail the test if registerStart gave
     * no challenge or the stub holds no code for the email.
     */
    private suspend fun signUp(email: String = email()): String {
        val start = api.registerStart(email, "secret1", null)
        return api.registerVerify(start.challengeId!!, stub.lastCode(email)!!).token
    }

    /** Somewhere random, so the run's other lounges are not near it. */
    private fun draft(topics: List<String> = emptyList()) = LoungeDraft(
        "Lounge ${UUID.randomUUID()}", "2030-01-01T19:00:00Z", 120, "Cards and tea", "12 Test Road",
        Random.nextDouble(-60.0, 60.0), Random.nextDouble(-170.0, 170.0), 4, publicTags = listOf("boardgames"),
        rules = LoungeRules(hardRequirements = topics), locale = "en",
    )

    /**
     * Publishes with the host's token and keeps only the lounge from the response.
     */
    private suspend fun publish(host: String, draft: LoungeDraft = draft()) = api.publishLounge(draft, host).lounge

    /**
     * assertThrows takes a blocking lambda, so the suspend call is wrapped in runBlocking; the
     * caught exception is returned so its statusCode and message can be checked.
     */
    private fun apiError(call: suspend () -> Unit): LivingRoomApiException =
        assertThrows(LivingRoomApiException::class.java) { runBlocking { call() } }

    /** A throwaway server answering each request with reply(path, body). */
    private fun fake(reply: (String, String) -> Pair<Int, String>, block: suspend (LivingRoomApi) -> Unit) {
        // Port 0 lets the OS pick a free port, which is read back from server.address when the
        // client's base URL is built.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        server.createContext("/") { exchange ->
            val (status, text) = reply(exchange.requestURI.path, exchange.requestBody.readBytes().toString(Charsets.UTF_8))
            val bytes = text.toByteArray()
            // A length of -1 tells HttpServer there is no body, while 0 would mean chunked; so an
            // empty reply goes out bodiless, but a blank one such as two spaces is still sent with
            // length 2.
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
            exchange.close()
        }
        server.start()
        try {
            runBlocking { block(LivingRoomApi(livingRoomGson(), "http://127.0.0.1:${server.address.port}/")) }
        } finally {
            // Stopped in finally so that a failing assertion inside block still releases the port.
            server.stop(0)
        }
    }

    /**
     * Padded, upper-cased email and padded nickname and code must still yield the lower-case email
     * and the trimmed nickname; lastCode is asked with the plain lower-case address.
     */
    @Test
    fun registerStartAndVerifyCreateTheAccount() = runBlocking<Unit> {
        val email = email()
        val start = api.registerStart("  ${email.uppercase()} ", "secret1", "  Mia ")
        val auth = api.registerVerify(start.challengeId!!, " ${stub.lastCode(email)} ")
        assertEquals("user", auth.sessionType)
        assertEquals(email, auth.user?.email)
        assertEquals("Mia", auth.user?.nickname)
    }

    /**
     * Before trust, login needs a code just as registration does; after trustAccount the stub
     * signs in straight from loginStart, so the response has a token and no challengeId.
     */
    @Test
    fun loginStartAndVerifySignInOrTrustedGetsTokenAtOnce() = runBlocking<Unit> {
        val email = email()
        signUp(email)
        val start = api.loginStart(email.uppercase(), "secret1")
        val auth = api.loginVerify(start.challengeId!!, stub.lastCode(email)!!)
        assertEquals(email, auth.user?.email)
        stub.trustAccount(email)
        val trusted = api.loginStart(email, "secret1")
        assertNull(trusted.challengeId)
        assertFalse(trusted.token.isNullOrBlank())
    }

    /**
     * The stub maps each deviceId to one guest account and issues a new token per call but the
     * same accountKey; a guest's me answer has no user.
     */
    @Test
    fun guestKeepsOneAccountPerDevice() = runBlocking<Unit> {
        val device = UUID.randomUUID().toString()
        val first = api.guest(device)
        val second = api.guest(device)
        assertEquals(first.wallet.accountKey, second.wallet.accountKey)
        val me = api.me(second.token)
        assertEquals("guest", me.sessionType)
        assertNull(me.user)
    }

    /**
     * In the stub, wallet, me and bootstrap all build the wallet from the same account, so the
     * balance of 42 set by email must show identically in all three.
     */
    @Test
    fun meWalletAndBootstrapShowTheBalance() = runBlocking<Unit> {
        val email = email()
        val token = signUp(email)
        stub.setBalance(email, 42)
        val me = api.me(token)
        assertEquals(email, me.user?.email)
        assertEquals(42, me.wallet.balance)
        assertEquals(me.wallet, api.wallet(token).wallet)
        assertEquals(me.wallet, api.bootstrap(token).wallet)
    }

    /**
     * Until a save the stub answers both profile and locale as null; afterwards a fetch returns
     * the saved profile with the locale sent alongside it.
     */
    @Test
    fun hostAndFinderProfilesAreEmptyUntilSaved() = runBlocking<Unit> {
        val token = signUp()
        assertNull(api.fetchHostProfile(token).profile)
        assertNull(api.fetchFinderProfile(token).profile)
        val host = HostPreferenceProfile("calm", listOf("tea"), listOf("no smoking"), listOf("go"), "quiet")
        val finder = FinderPreferenceProfile(listOf("jazz"), listOf("small group"), "evenings")
        assertEquals(host, api.saveHostProfile(host, "en", token).profile)
        assertEquals(finder, api.saveFinderProfile(finder, "ja", token).profile)
        assertEquals(PreferenceProfileResponsePayload(host, "en"), api.fetchHostProfile(token))
        assertEquals(PreferenceProfileResponsePayload(finder, "ja"), api.fetchFinderProfile(token))
    }

    /**
     * The host's list still holds the lounge after closing, because the stub filters it by host
     * only, not by status.
     */
    @Test
    fun publishedLoungeIsMineUntilClosed() = runBlocking<Unit> {
        val host = signUp()
        val draft = draft(listOf("cooking"))
        val lounge = publish(host, draft)
        assertEquals("published", lounge.status)
        assertEquals(draft.rules, lounge.rules)
        assertEquals(draft.exactAddress, lounge.exactLocation?.address)
        assertEquals(listOf(lounge.id), api.fetchMyLounges(host).lounges.map { it.id })
        assertEquals("closed", api.updateLoungeStatus(lounge.id, "closed", host).lounge.status)
        assertEquals("closed", api.fetchMyLounges(host).lounges.single().status)
    }

    /**
     * The viewer is neither host nor approved guest, so neither answer may carry the exact
     * location.
     */
    @Test
    fun nearbyAndSingleLoungeGiveDistanceNotAddress() = runBlocking<Unit> {
        val draft = draft()
        val lounge = publish(signUp(), draft)
        val viewer = signUp()
        val (lat, lng) = draft.exactLatitude!! to draft.exactLongitude!!
        // 0.01 degrees of latitude is about 1112 m by haversine; the stub rounds to 100 m, giving
        // 1100, which falls in the 1-3km bucket.
        val near = api.fetchNearbyLounges(lat + 0.01, lng, "en", viewer).lounges.single { it.id == lounge.id }
        assertEquals("1-3km", near.distanceBucket)
        assertNull(near.exactLocation)
        // One degree is about 111 km, beyond the stub's 50 km radius for nearby lists.
        assertTrue(api.fetchNearbyLounges(lat + 1.0, lng, "en", viewer).lounges.none { it.id == lounge.id })
        assertEquals(1100, api.fetchLounge(lounge.id, lat + 0.01, lng, "en", viewer).lounge.approximateDistanceMeters)
    }

    /**
     * Each call sends one message; the second passes the first reply's draft back, so the expected
     * result holds the title from the first message and the description from the second.
     */
    @Test
    fun createLoungeDraftFillsDraftAndBlocksBannedWords() = runBlocking<Unit> {
        val token = signUp()
        suspend fun say(text: String, draft: LoungeDraft?) =
            api.createLoungeDraft(listOf(ConversationMessage(content = text)), draft, "en", token)
        val first = say("Board game night", null).draft
        assertEquals(LoungeDraft(title = "Board game night", publicDescription = "Tea"), say("Tea", first).draft)
        // The blocked flag must appear both at the top level and inside moderation.
        val blocked = say("gambling night", null)
        assertTrue(blocked.blocked)
        assertEquals(true, blocked.moderation?.blocked)
    }

    @Test
    fun recommendLoungesScoresDistanceAndSharedTags() = runBlocking<Unit> {
        val draft = draft()
        val lounge = publish(signUp(), draft)
        // A second account asks because the stub leaves out lounges hosted by the caller; asking
        // from the lounge's own coordinates makes the distance 0.
        val result = api.recommendLounges(draft.exactLatitude!!, draft.exactLongitude!!, profile, "en", signUp())
        val hit = result.recommendations.single { it.id == lounge.id } // same spot, one shared tag
        assertEquals(100, hit.distanceScore)
        assertEquals(75, hit.intentScore)
    }

    /**
     * The lounge requires two topics and each message covers one: after cooking only music is
     * missing, and after music the session is ready to submit.
     */
    @Test
    fun matchSessionChatsUntilReadyThenSubmits() = runBlocking<Unit> {
        val lounge = publish(signUp(), draft(listOf("cooking", "music")))
        val guest = signUp()
        val avatar = GuestAvatarSnapshot(displayName = "Mia", interestTags = listOf("jazz"))
        val session = api.createMatchSessions(listOf(lounge.id), profile, avatar, "en", guest).sessions.single()
        assertEquals("active", session.status)
        assertEquals(listOf(session.id), api.fetchMyMatchSessions(guest).sessions.map { it.id })
        val first = api.sendMatchSessionMessage(session, "I cook a lot", MatchSendAs.User, "en", guest).session
        assertEquals(listOf("music"), first.missingTopics)
        val ready = api.sendMatchSessionMessage(first, "I play music too", MatchSendAs.Avatar, "en", guest).session
        assertEquals("ready_to_submit", ready.status)
        assertTrue(ready.canSubmit)
        // A message sent as Avatar is stored under the guest_avatar participant.
        assertTrue(ready.transcript.any { it.participant == "guest_avatar" && it.content == "I play music too" })
        // Submitting turns the ready session into an application that is already in review, and
        // links the two in both directions.
        val submitted = api.submitMatchSessions(listOf(ready.id), guest)
        val application = submitted.applications.single()
        assertEquals("review", application.status)
        assertEquals(session.id, application.sourceMatchSessionId)
        assertEquals(application.id, submitted.sessions?.single()?.linkedApplicationId)
    }

    /**
     * The second topic is answered through a session built from the application, and the result
     * must show on the application itself.
     */
    @Test
    fun applicationChatMovesItToReviewAlsoFromItsLinkedSession() = runBlocking<Unit> {
        val lounge = publish(signUp(), draft(listOf("cooking", "music")))
        val guest = signUp()
        val started = api.startApplication(lounge.id, profile, guest).application
        assertEquals("started", started.status)
        val reply = api.sendApplicationMessage(started.id, "I cook", "en", guest)
        assertEquals("interviewing", reply.application.status)
        // A session linked to an application chats through the application's path.
        val linked = LoungeMatchSession.fromLegacyApplication(reply.application)
        val viaSession = api.sendMatchSessionMessage(linked, "Jazz", MatchSendAs.Avatar, "en", guest)
        assertEquals(started.id, viaSession.session.linkedApplicationId)
        val mine = api.fetchMyApplications(guest).applications.single()
        assertEquals("review", mine.status)
        assertEquals("Jazz", mine.transcript[3].content)
    }

    @Test
    fun hostReviewApprovalRevealsExactLocation() = runBlocking<Unit> {
        val host = signUp()
        val draft = draft()
        val lounge = publish(host, draft)
        val guests = List(2) { signUp() }
        // draft() sets no hard requirements, and the stub reviews only applications in review, so
        // one message per guest must be enough to reach that state.
        val ids = guests.map { guest ->
            api.startApplication(lounge.id, profile, guest).application.id
                .also { api.sendApplicationMessage(it, "To meet people", "en", guest) }
        }
        // Compared as sets because the host list is ordered by last update.
        assertEquals(ids.toSet(), api.fetchHostApplications(host).applications.map { it.id }.toSet())
        // Before approval a guest gets no exact location; after approval both the application and
        // the lounge carry the address.
        assertNull(api.fetchLounge(lounge.id, null, null, "en", guests[0]).lounge.exactLocation)
        assertEquals(draft.exactAddress, api.reviewApplication(ids[0], true, "Hi", host).application.exactLocation?.address)
        assertEquals(draft.exactAddress, api.fetchLounge(lounge.id, null, null, "en", guests[0]).lounge.exactLocation?.address)
        assertEquals("rejected", api.reviewApplication(ids[1], false, "Full", host).application.status)
        // Once both are decided, the one-argument call returns nothing while an explicit null
        // returns both, so the default argument filters by a status.
        assertTrue(api.fetchHostApplications(host).applications.isEmpty())
        assertEquals(2, api.fetchHostApplications(host, null).applications.size)
    }

    @Test
    fun submitReportIsReceived() = runBlocking<Unit> {
        val lounge = publish(signUp())
        // The report comes back as a plain map, so its fields are checked by key.
        val report = api.submitReport("lounge", lounge.id, "spam", "Fake listing", signUp()).report!!
        assertEquals("received", report["status"])
        assertEquals(lounge.id, report["entityId"])
    }

    @Test
    fun serverMessageAndStatusAreCarried() = runBlocking<Unit> {
        val email = email()
        val token = signUp(email)
        val wrong = apiError { api.loginStart(email, "wrong-password") }
        // The stub's 401 message passes through to the exception unchanged.
        assertEquals(401 to "wrong email or password", wrong.statusCode to wrong.message)
        // Only a 404 from the batch path falls back; a 400 is rethrown.
        val empty = apiError { api.createMatchSessions(emptyList(), profile, GuestAvatarSnapshot(), "en", token) }
        assertEquals(400 to "loungeIds is empty", empty.statusCode to empty.message)
    }

    /**
     * Scripted replies cover cases with no usable message: a blank 200 body, an empty 500, a 403
     * whose text sits under error, and a 429 with HTML.
     */
    @Test
    fun statusTextWithoutMessageAndBlankSuccessIsDefault() = fake({ path, _ ->
        when (path) {
            "/api/wallet" -> 200 to "  "
            "/api/lounge-match-sessions/my" -> 500 to ""
            "/api/auth/me" -> 403 to """{"error":"account limited"}"""
            else -> 429 to "<html>slow down</html>"
        }
    }) { api ->
        assertEquals(WalletSnapshot(), api.wallet("t").wallet)
        // With no message in the body, the client supplies its own text for the status.
        val down = apiError { api.fetchMyMatchSessions("t") }
        assertEquals(500 to "服务器暂时不可用", down.statusCode to down.message)
        // The error field is taken when message is absent.
        assertEquals("account limited", apiError { api.me("t") }.message)
        // fetchMyLounges falls to the else branch and gets the HTML 429, which also yields the
        // status's default text.
        val busy = apiError { api.fetchMyLounges("t") }
        assertEquals(429 to "请求过于频繁", busy.statusCode to busy.message)
    }

    /**
     * Every path except the application one answers 404, so both session calls must take their
     * fallbacks, and the session list comes back empty rather than failing.
     */
    @Test
    fun missingMatchSessionPathsFallBack() = fake({ path, body ->
        if (path == "/api/lounge-applications") {
            // The application id is built from the posted loungeId, so each fallback session can
            // be traced back to its lounge.
            val id = JsonParser.parseString(body).asJsonObject["loungeId"].asString
            201 to """{"application":{"id":"a-$id","loungeId":"$id","status":"started"}}"""
        } else {
            404 to """{"message":"no such endpoint"}"""
        }
    }) { api ->
        assertTrue(api.fetchMyMatchSessions("t").sessions.isEmpty())
        val sessions = api.createMatchSessions(listOf("l1", "l2"), profile, GuestAvatarSnapshot(), "en", "t").sessions
        // One application is posted per lounge id, and each is wrapped as a session whose id is
        // legacy- plus the application id: l1 gives a-l1 and then legacy-a-l1.
        assertEquals(listOf("legacy-a-l1", "legacy-a-l2"), sessions.map { it.id })
        assertEquals(listOf("a-l1", "a-l2"), sessions.map { it.linkedApplicationId })
    }
}
