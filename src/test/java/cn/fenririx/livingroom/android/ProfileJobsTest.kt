/*
 * Tests the editors on the Me tab. The guest application profile is saved locally and restored
 * after a restart. Host and finder preferences are saved to the server and read back through the
 * API. The wallet balance is synced from the stub server.
 */
package cn.fenririx.livingroom.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ProfileJobsTest : AppTest() {
    @Test
    fun guestProfileIsSavedSummarisedAndKeptAfterARestart() {
        click("我的")
        waitForText("待完善")
        click("编辑申请资料")
        click("我已成年")
        type("年龄段", "25-30")
        type("城市", "杭州")
        // The full-width comma is split like an ASCII one, and the summary joins the tags again
        // with ", ".
        type("兴趣", "games，tea")
        type("想来做什么", "chat")
        type("边界", "no smoking")
        type("自我介绍", "Quiet reader")
        click("保存")
        val summary = "25-30 · 杭州 · games, tea · Quiet reader"
        waitForText(summary)
        restartApp()
        click("我的")
        waitForText(summary)
        // No validation keys means the restored profile is complete; the state is read on the UI
        // thread.
        compose.runOnUiThread { assertEquals(emptyList<String>(), viewModel.uiState.value.guestProfileDraft.validationKeys()) }
    }

    @Test
    fun hostPreferencesAreSavedToTheServer() {
        val token = signIn()
        click("调整主理偏好")
        type("主理风格", "calm")
        // One comma-separated field becomes the two-item list compared below.
        type("硬性要求", "adult, no pets")
        type("氛围", "cosy")
        click("保存主理偏好")
        waitForText("主理偏好已保存")
        val saved = runBlocking { api.fetchHostProfile(token).profile!! }
        assertEquals(listOf("adult", "no pets"), saved.hardRequirements)
        assertEquals("calm", saved.hostStyle)
    }

    @Test
    fun finderPreferencesAreSavedToTheServer() {
        val token = signIn()
        click("找房偏好")
        type("偏好形式", "board games")
        type("补充说明", "evenings")
        click("保存找房偏好")
        waitForText("找房偏好已保存")
        val saved = runBlocking { api.fetchFinderProfile(token).profile!! }
        assertEquals(listOf("board games"), saved.preferredFormats)
        assertEquals("evenings", saved.notes)
    }

    @Test
    fun walletSyncShowsTheBalanceAndRechargeTakesNoPayment() {
        val email = uniqueEmail()
        signIn(email)
        compose.onNodeWithText("余额: 0").assertIsDisplayed()
        // The balance changes only on the stub server, so the screen can show 42 only after the
        // sync fetches it.
        stub.setBalance(email, 42)
        click("同步余额")
        waitForText("余额: 42")
        click("充值")
        waitForText("Android 充值暂未开放")
        // Recharge leaves the synced balance as it was.
        compose.onNodeWithText("余额: 42").assertIsDisplayed()
    }
}
