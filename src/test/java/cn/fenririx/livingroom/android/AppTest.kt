package cn.fenririx.livingroom.android

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.rules.ActivityScenarioRule
import cn.fenririx.livingroom.android.data.livingRoomPreferences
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

    fun uniqueEmail() = "u${UUID.randomUUID().toString().take(8)}@example.com"

    fun waitForText(text: String, timeoutMillis: Long = 10_000) {
        compose.waitUntil(timeoutMillis) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }
    }

    fun click(text: String) {
        waitForText(text)
        compose.onAllNodes(hasText(text) and hasClickAction())[0].performScrollTo().performClick()
        compose.waitForIdle()
    }

    fun type(label: String, value: String) {
        val field = compose.onAllNodes(hasText(label) and hasSetTextAction())[0]
        field.performScrollTo()
        field.performTextInput(value)
    }

    /** A new view model over what was stored, as after the app is closed and opened again. */
    fun restartApp() {
        compose.activityRule.scenario.onActivity { (it as ComponentActivity).viewModelStore.clear() }
        compose.activityRule.scenario.recreate()
        compose.waitForIdle()
    }
}
