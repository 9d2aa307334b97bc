/*
 * Unit tests for the app's pure rules, run on the JVM without an activity. They cover which
 * actions a lounge detail offers and where each one is routed. They also cover draft and
 * guest-profile validation, session-type and language parsing, localized text fallback, token
 * splitting, auth payload normalising and auth input checks. Each test compares fixed inputs with
 * exact expected lists or strings, so a change in key order or content shows up here. The three
 * fields are shared starting points that the tests vary with copy().
 */
package cn.fenririx.livingroom.android

import cn.fenririx.livingroom.android.data.ApiPayloads
import cn.fenririx.livingroom.android.data.AppLanguage
import cn.fenririx.livingroom.android.data.GuestApplicationProfile
import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.LoungeDetailAction
import cn.fenririx.livingroom.android.data.LoungeDetailActionKind
import cn.fenririx.livingroom.android.data.LoungeDetailActionKind.ContinueApplication
import cn.fenririx.livingroom.android.data.LoungeDetailActionKind.ContinueMatch
import cn.fenririx.livingroom.android.data.LoungeDetailActionKind.StartMatch
import cn.fenririx.livingroom.android.data.LoungeDetailActionKind.SubmitMatch
import cn.fenririx.livingroom.android.data.LoungeDraft
import cn.fenririx.livingroom.android.data.LoungeExactLocation
import cn.fenririx.livingroom.android.data.LoungeMatchSession
import cn.fenririx.livingroom.android.data.SessionType
import cn.fenririx.livingroom.android.data.resolveLoungeDetailActions
import cn.fenririx.livingroom.android.data.splitTokenList
import cn.fenririx.livingroom.android.ui.AccountSessionState
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.localizedUiText
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    private val published = Lounge(id = "l1", status = "published")
    private val application = LoungeApplication(id = "a1", status = "started")
    private val session = LoungeMatchSession(id = "s1", status = "ready_to_submit", readyToSubmit = true)

    @Test
    fun detailActionsPreferApplicationThenSessionThenStart() {
        // An existing application wins over a session, leaving a single continue-application
        // action.
        assertEquals(
            listOf(LoungeDetailAction(ContinueApplication, "application_action_continue", true)),
            resolveLoungeDetailActions(published, application, session)
        )
        // With only a ready session, continue comes first and submit second, with its third
        // argument false.
        assertEquals(
            listOf(
                LoungeDetailAction(ContinueMatch, "match_action_ready", true),
                LoungeDetailAction(SubmitMatch, "detail_submit_formal_application", false),
            ),
            resolveLoungeDetailActions(published, null, session)
        )
        // Once linked to an application, the same ready session no longer offers submit.
        val linked = session.copy(linkedApplicationId = "a1")
        assertEquals(listOf(ContinueMatch), resolveLoungeDetailActions(published, null, linked).map { it.kind })
        assertEquals(listOf(StartMatch), resolveLoungeDetailActions(published, null, null).map { it.kind })
        // A closed lounge, one that carries an exact location, or one allowed to reveal it gets no
        // actions at all.
        listOf(
            published.copy(status = "closed"),
            published.copy(exactLocation = LoungeExactLocation()),
            published.copy(canRevealExactLocation = true),
        ).forEach { assertTrue(resolveLoungeDetailActions(it, null, null).isEmpty()) }
    }

    /**
     * Calls the detail handler with callbacks that record what they receive, so a test can compare
     * the calls in order. With withTargets false, both the application and the session are null.
     */
    private fun handle(kind: LoungeDetailActionKind, type: SessionType, withTargets: Boolean = true): List<String> {
        val calls = mutableListOf<String>()
        LoungeDetailHandleAction(
            action = LoungeDetailAction(kind, "label", true),
            application = application.takeIf { withTargets },
            effectiveMatchSession = session.takeIf { withTargets },
            state = LivingRoomUiState(account = AccountSessionState(sessionType = type)),
            onStartMatch = { calls += "start" },
            onContinueApplication = { calls += "application ${it.id}" },
            onContinueMatch = { calls += "match ${it.id}" },
            onSubmitMatch = { calls += "submit ${it.id}" },
            onRequireAuth = { calls += "auth" },
        )
        return calls
    }

    @Test
    fun detailActionHandlingSendsGuestsToAuthAndOthersToTheKindsHandler() {
        // Every action kind sends a guest to auth, whatever the kind would do for a user.
        LoungeDetailActionKind.entries.forEach { assertEquals(listOf("auth"), handle(it, SessionType.Guest)) }
        assertEquals(listOf("start"), handle(StartMatch, SessionType.User))
        assertEquals(listOf("application a1"), handle(ContinueApplication, SessionType.User))
        assertEquals(listOf("match s1"), handle(ContinueMatch, SessionType.User))
        assertEquals(listOf("submit s1"), handle(SubmitMatch, SessionType.User))
        // Without a target, the three kinds that need one make no call at all, not even to auth.
        listOf(ContinueApplication, ContinueMatch, SubmitMatch).forEach {
            assertEquals(emptyList<String>(), handle(it, SessionType.User, withTargets = false))
        }
    }

    @Test
    fun draftValidationNamesBlankOrMissingFieldsInOrderWithInclusiveBounds() {
        // Whitespace-only strings count as blank, keys come in field order, and missing
        // coordinates give the required keys rather than the invalid ones.
        assertEquals(
            listOf(
                "draft_validation_title", "draft_validation_starts_at", "draft_validation_description",
                "draft_validation_address", "draft_validation_latitude_required", "draft_validation_longitude_required",
            ),
            LoungeDraft(title = " ", startsAt = "\t", publicDescription = "", exactAddress = "  ").validationKeys()
        )
        // Latitude 90, longitude 180 and two guests pass, so these upper and lower bounds are
        // inclusive.
        val d = LoungeDraft("Tea", "2030-01-01T19:00:00Z", 120, "Cards", "12 Road", 90.0, 180.0, maxGuests = 2)
        assertEquals(emptyList<String>(), d.validationKeys())
        // -90, -180 and 20 guests also pass, so maxGuests is accepted from 2 to 20.
        assertEquals(emptyList<String>(), d.copy(exactLatitude = -90.0, exactLongitude = -180.0, maxGuests = 20).validationKeys())
        // NaN counts as invalid rather than missing, just like a value beyond ±90.
        listOf(90.001, -90.001, Double.NaN).forEach {
            assertEquals(listOf("draft_validation_latitude_invalid"), d.copy(exactLatitude = it).validationKeys())
        }
        listOf(180.001, -180.001).forEach {
            assertEquals(listOf("draft_validation_longitude_invalid"), d.copy(exactLongitude = it).validationKeys())
        }
        // One and 21 guests lie just outside the accepted range.
        listOf(1, 21).forEach { assertEquals(listOf("draft_validation_max_guests"), d.copy(maxGuests = it).validationKeys()) }
    }

    @Test
    fun guestProfileNeedsAdultAgeBandCityAndBioButNoTags() {
        // Interests, goals and boundaries can stay empty; only these four fields are checked, with
        // whitespace as blank.
        assertEquals(
            listOf(
                "application_validation_adult", "application_validation_age_band", "application_validation_city",
                "application_validation_bio",
            ),
            GuestApplicationProfile(ageBand = " ", bio = "\n").validationKeys()
        )
        assertTrue(GuestApplicationProfile(true, "25-34", "Shanghai", bio = "Hi").validationKeys().isEmpty())
    }

    @Test
    fun sessionTypeAndLanguageParsing() {
        // Case does not matter, user wins even when guest also appears in the text, unknown values
        // take the fallback, and null gives Guest.
        assertEquals(SessionType.User, SessionType.from("registered_USER"))
        assertEquals(SessionType.User, SessionType.from("guest_user"))
        assertEquals(SessionType.Guest, SessionType.from("Guest"))
        assertEquals(SessionType.User, SessionType.from("admin", fallback = SessionType.User))
        assertEquals(SessionType.Guest, SessionType.from(null))
        // Unknown or null language codes fall back to simplified Chinese.
        assertEquals(AppLanguage.Ko, AppLanguage.fromRaw("ko"))
        assertEquals(AppLanguage.ZhHans, AppLanguage.fromRaw("de"))
        assertEquals(AppLanguage.ZhHans, AppLanguage.fromRaw(null))
    }

    @Test
    fun localizedTextFallsBackToChineseThenToTheKey() {
        // A key missing everywhere is returned as is; a key missing in English falls back to the
        // Chinese text.
        assertEquals("no_such_key", localizedUiText("no_such_key", AppLanguage.En))
        assertEquals("完成", localizedUiText("common_done", AppLanguage.En))
        assertEquals("Me", localizedUiText("tab_mine", AppLanguage.En))
        assertEquals("Me", localizedUiText("tab_mine", AppLanguage.Ja))
        assertEquals("我的", localizedUiText("tab_mine", AppLanguage.ZhHans))
    }

    @Test
    fun tokenListsSplitOnCommasAndNewlines() {
        // Splits on ASCII and full-width commas and on newlines, trims each piece, drops empty
        // ones, and keeps inner spaces.
        assertEquals(listOf("a", "b", "c", "d e"), splitTokenList(" a，b\n, c ,, ，\nd e "))
        assertTrue(splitTokenList(" \n ").isEmpty())
    }

    @Test
    fun authPayloadsNormaliseEmailAndNickname() {
        val default = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("tr"))
        try {
            val login = ApiPayloads.loginStart(" MIA@Example.com ", " Pw ")
            assertEquals(mapOf("email" to "mia@example.com", "password" to " Pw "), login)
        } finally {
            Locale.setDefault(default)
        }
        // A blank nickname is left out of the payload; a non-blank one is trimmed.
        assertFalse("nickname" in ApiPayloads.registerStart("a@b.c", "secret1", "  "))
        assertEquals("Mia", ApiPayloads.registerStart("a@b.c", "secret1", " Mia ")["nickname"])
    }

    @Test
    fun validateAuthReportsTheFirstProblem() {
        // A non-null code puts validateAuth in the code step, and the code is passed as an empty
        // string when absent.
        fun check(mode: AuthMode, email: String, password: String, confirm: String, code: String? = null) =
            validateAuth(LivingRoomUiState(), mode, code != null, email, password, confirm, code.orEmpty())
        assertEquals("请填写邮箱", check(AuthMode.Register, " ", "", ""))
        assertEquals("请填写密码", check(AuthMode.Login, "a@b.c", "", ""))
        // Login does not check length or confirmation; those apply only to Register.
        assertEquals(null, check(AuthMode.Login, "a@b.c", "123", "456"))
        assertEquals("密码至少 6 位", check(AuthMode.Register, "a@b.c", "12345", "99999"))
        assertEquals("两次密码不一致", check(AuthMode.Register, "a@b.c", "123456", "123457"))
        assertEquals(null, check(AuthMode.Register, "a@b.c", "123456", "123456"))
        // In the code step, a code shorter than six characters is rejected.
        assertEquals("请输入 6 位验证码", check(AuthMode.Login, "a@b.c", "123456", "", code = "12345"))
        // In the code step, only the code is checked, and it is trimmed first, so blank email and
        // passwords pass.
        assertEquals(null, check(AuthMode.Register, "", "", "", code = " 123456 "))
    }
}
