/*
 * Drives the account screens end to end under Robolectric. Each test clicks and types through the
 * Compose UI against the stub server that AppTest starts. It then checks either the rendered text
 * or what the preferences store holds. Stored values are read through stored(), which builds a new
 * LivingRoomPreferences reader each time, so the checks see what was written rather than the view
 * model's in-memory state. Several tests call restartApp() after a change to show that the value
 * comes back in a new view model built from storage.
 */
package cn.fenririx.livingroom.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import cn.fenririx.livingroom.android.data.PreferencesSnapshot
import cn.fenririx.livingroom.android.data.SessionType
import cn.fenririx.livingroom.android.data.livingRoomGson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AccountJobsTest : AppTest() {
    /**
     * runBlocking lets the plain test thread wait for snapshot() and return the whole
     * PreferencesSnapshot.
     */
    private fun stored() = runBlocking {
        LivingRoomPreferences(ApplicationProvider.getApplicationContext(), livingRoomGson()).snapshot()
    }

    /**
     * Waits until what is stored satisfies condition. The view model's DataStore edits run their
     * change on the main looper, which waitUntil alone does not run, so each check idles it first.
     */
    private fun waitUntilStored(condition: (PreferencesSnapshot) -> Boolean) {
        compose.waitUntil(10_000) {
            compose.waitForIdle()
            condition(stored())
        }
    }

    @Test
    fun startMakesAGuestSessionAndRestoresItAfterARestart() {
        click("我的")
        waitForText("游客模式")
        // The screen can show guest mode before the token is written, so the test waits for a
        // stored token before it reads the first snapshot.
        waitUntilStored { it.authToken != null }
        val first = stored()
        assertEquals(SessionType.Guest, first.sessionType)
        assertTrue(first.installationId.isNotBlank())
        // The installation id read before the restart is kept in first, so the check after the
        // restart compares it with the same stored field.
        restartApp()
        click("我的")
        waitForText("游客模式")
        assertEquals(first.installationId, stored().installationId)
    }

    @Test
    fun registerWithCodeSignsInAndStaysSignedInAfterARestart() {
        val email = uniqueEmail()
        click("我的")
        click("注册")
        type("邮箱", email)
        type("密码", "secret1")
        type("确认密码", "secret1")
        type("昵称（可选）", "Mia")
        click("发送验证码")
        waitForText("验证码")
        // The stub server keeps the last code it issued for each email; the !! fails the test if
        // the send step never reached it.
        type("验证码", stub.lastCode(email)!!)
        click("验证并注册")
        waitForText("已登录")
        compose.onNodeWithText("Mia").assertIsDisplayed()
        restartApp()
        click("我的")
        waitForText("已登录")
    }

    @Test
    fun signInWithCodeAfterToggleAndStartOver() {
        val email = uniqueEmail()
        // The account is created through the API first, so the sign-in form here meets an email
        // that already exists.
        registerAccount(email)
        click("我的")
        click("注册")
        click("已有账号？登录")
        type("邮箱", email)
        type("密码", "secret1")
        click("发送验证码")
        waitForText("验证并登录")
        // Starting over returns to the email form with its inputs kept, so sending the code again
        // works, and the newest code from the stub is typed.
        click("重新填写")
        waitForText("邮箱")
        click("发送验证码")
        type("验证码", stub.lastCode(email)!!)
        click("验证并登录")
        waitForText("已登录")
    }

    @Test
    fun authInputMistakesShowBeforeAnyRequest() {
        val email = uniqueEmail()
        click("我的")
        click("注册")
        click("发送验证码")
        waitForText("请填写邮箱")
        type("邮箱", email)
        type("密码", "secret1")
        type("确认密码", "secret2")
        click("发送验证码")
        waitForText("两次密码不一致")
        // No code recorded for this email shows that both mistakes were caught in the app before
        // any request was sent.
        assertNull(stub.lastCode(email))
        click("先以游客继续")
        waitForText("游客模式")
    }

    @Test
    fun signOutReturnsToGuestMode() {
        signIn()
        click("退出登录")
        waitForText("游客模式")
        // Seeing guest mode on screen does not show that sign-out was saved, so the test also
        // waits for the stored session type.
        waitUntilStored { it.sessionType == SessionType.Guest }
    }

    @Test
    fun languageChangesTextsAndIsKeptAfterARestart() {
        click("我的")
        click("English")
        waitForText("Me")
        compose.onNodeWithText("Discover").assertIsDisplayed()
        // The stored language must read en before the restart; otherwise the restart could read
        // storage before the write lands.
        waitUntilStored { it.language.rawValue == "en" }
        restartApp()
        waitForText("Discover")
    }
}
