package cn.fenririx.livingroom.android

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import androidx.lifecycle.ViewModelProvider
import cn.fenririx.livingroom.android.data.GuestApplicationProfile
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.data.LoungeDraft
import cn.fenririx.livingroom.android.data.LoungeRules
import cn.fenririx.livingroom.android.data.livingRoomGson
import cn.fenririx.livingroom.android.data.livingRoomPreferences
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel
import kotlinx.coroutines.runBlocking
import livingroom.stub.LivingRoomStubServer
import org.junit.Before
import org.junit.Rule
import java.util.UUID

/**
 * One stand-in server for the whole run; the app reaches it through BuildConfig's setting.
 */
object TestServer {
    val stub: LivingRoomStubServer by lazy {
        LivingRoomStubServer().start().also { System.setProperty("livingroom.api.baseUrl", it.baseUrl) }
    }
}

/**
 * Base of the screen tests: MainActivity against the stand-in, with the app's storage emptied
 * first, as on a fresh install.
 */
abstract class AppTest {
    init {
        TestServer.stub
    }

    @get:Rule
    val compose: AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity> = run {
        runBlocking { ApplicationProvider.getApplicationContext<android.content.Context>().livingRoomPreferences.edit { it.clear() } }
        createAndroidComposeRule<MainActivity>()
    }

    val stub get() = TestServer.stub

    /** As a person would, the tests begin once the start-up session is in place. */
    @Before
    fun waitForSession() {
        compose.waitUntil(10_000) { !viewModel.uiState.value.account.isRestoring }
    }

    fun uniqueEmail() = "u${UUID.randomUUID().toString().take(8)}@example.com"

    fun uniqueTitle() = "Lounge ${UUID.randomUUID().toString().take(6)}"

    fun waitForText(text: String, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    /** Clicks the first control showing text once it is enabled, as a person waits out a busy screen. */
    fun click(text: String) {
        val control = hasText(text) and hasClickAction() and isEnabled()
        compose.waitUntil(10_000) { compose.onAllNodes(control).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(control)[0].scrolledTo().performClick()
        compose.waitForIdle()
    }

    fun type(label: String, value: String) {
        val field = compose.onAllNodes(hasText(label) and hasSetTextAction())[0]
        field.scrolledTo().performTextInput(value)
    }

    val viewModel: LivingRoomViewModel get() = ViewModelProvider(compose.activity)[LivingRoomViewModel::class.java]

    val api by lazy { LivingRoomApi(livingRoomGson(), stub.baseUrl) }

    /** Registers an account straight through the API and returns its token. */
    fun registerAccount(email: String, password: String = "secret1", nickname: String? = null): String = runBlocking {
        val challenge = api.registerStart(email, password, nickname).challengeId.orEmpty()
        api.registerVerify(challenge, stub.lastCode(email).orEmpty()).token
    }

    /** A new account signed in through the Me tab; its start answer carries the token at once. */
    fun signIn(email: String = uniqueEmail()): String {
        val token = registerAccount(email)
        stub.trustAccount(email)
        click("我的")
        click("登录")
        type("邮箱", email)
        type("密码", "secret1")
        click("发送验证码")
        waitForText("已登录")
        return token
    }

    /** A published lounge of another host, near Shanghai's point unless told otherwise. */
    fun publishLounge(
        title: String,
        hardRequirements: List<String> = listOf("your favourite board game"),
        latitude: Double = 31.2404,
        longitude: Double = 121.4837,
        hostToken: String = registerAccount(uniqueEmail()),
    ): Lounge = runBlocking {
        val draft = LoungeDraft(
            title = title, startsAt = "2030-01-01T19:00:00Z", publicDescription = "$title: tea and games",
            exactAddress = "1 Test Road", exactLatitude = latitude, exactLongitude = longitude,
            publicTags = listOf("games"), rules = LoungeRules(hardRequirements = hardRequirements),
        )
        api.publishLounge(draft, hostToken).lounge
    }

    fun completeGuestProfile() {
        compose.runOnUiThread {
            viewModel.updateGuestProfile(GuestApplicationProfile(true, "25-30", "上海", listOf("games"), listOf("chat"), listOf("quiet"), "I like games"))
        }
    }

    // Nodes outside a scrolling column (the tab bar) are on screen already.
    private fun SemanticsNodeInteraction.scrolledTo() = apply { runCatching { performScrollTo() } }

    /** A new view model over what was stored, as after the app is closed and opened again. */
    fun restartApp() {
        compose.activityRule.scenario.onActivity { (it as ComponentActivity).viewModelStore.clear() }
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
    }
}
