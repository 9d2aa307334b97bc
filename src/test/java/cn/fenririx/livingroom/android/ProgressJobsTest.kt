/*
 * Covers the Progress tab, where pre-match sessions and applications appear in one list. Sessions
 * and applications are created directly through the API with the signed-in user's token.
 * openProgress then switches tabs away and back so the lists load again. The tests chat in a
 * session or application and submit ready sessions. They also check how refreshAuthenticated
 * merges legacy application records into myMatchSessions.
 */
package cn.fenririx.livingroom.android

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import cn.fenririx.livingroom.android.data.GuestApplicationProfile
import cn.fenririx.livingroom.android.data.GuestAvatarSnapshot
import cn.fenririx.livingroom.android.data.MatchSendAs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class ProgressJobsTest : AppTest() {
    /**
     * Fills the four fields that guest-profile validation requires: adult, age band, city and bio.
     */
    private val profile = GuestApplicationProfile(true, "25-30", "上海", bio = "I like games")

    private fun startSession(loungeId: String, token: String) = runBlocking {
        // single() fails the test unless exactly one session comes back for the one lounge.
        api.createMatchSessions(listOf(loungeId), profile, GuestAvatarSnapshot("Mia"), "zh-Hans", token).sessions.single()
    }

    private fun startApplication(loungeId: String, token: String) = runBlocking {
        api.startApplication(loungeId, profile, token).application
    }

    private fun openProgress() {
        click("找客厅")
        click("继续")
    }

    /**
     * Returns the top edge of the first node with this text in root coordinates; a smaller value
     * is higher on screen.
     */
    private fun top(text: String) = compose.onAllNodes(hasText(text))[0].fetchSemanticsNode().boundsInRoot.top

    @Test
    fun progressListsApplicationsAndSessionsNewestFirst() {
        val token = signIn()
        click("继续")
        waitForText("还没有进度")
        val older = uniqueTitle()
        val newer = uniqueTitle()
        // The session is created before the application, so the application is the newer item and
        // must be drawn above it.
        startSession(publishLounge(older).id, token)
        startApplication(publishLounge(newer).id, token)
        openProgress()
        waitForText(older)
        waitForText("继续预匹配")
        waitForText("继续申请")
        assertTrue(top(newer) < top(older))
    }

    @Test
    fun preMatchChatSendsAsMeAndAsMyAi() {
        val title = uniqueTitle()
        val token = signIn()
        // Two hard requirements give two rounds: the first question names the board game, the next
        // names the arrival time.
        startSession(publishLounge(title, listOf("your favourite board game", "your arrival time")).id, token)
        openProgress()
        click(title)
        waitForText("AI主理人: Hi, I'm the host's avatar for \"$title\". Please tell me about: your favourite board game")
        type("输入消息", "Go, mostly")
        click("我来回复这一轮")
        waitForText("我: Go, mostly")
        waitForText("Please tell me about: your arrival time")
        click("让我的 AI 代聊下一轮")
        // The AI's turn ends asynchronously, so the state flag is awaited before the ready label
        // and the transcript are checked.
        compose.waitUntil(10_000) { viewModel.uiState.value.myMatchSessions.any { it.canSubmit } }
        waitForText("可提交")
        assertTrue(viewModel.uiState.value.myMatchSessions.single().transcript.any { it.participant == "guest_avatar" })
        click("提交正式申请给主人")
        // Once submitted, the session shows that no more messages can be sent.
        waitForText("这个预匹配会话已结束，不能继续发言。")
    }

    @Test
    fun selectedReadyPreMatchesAreSubmittedAsApplications() {
        val title = uniqueTitle()
        val token = signIn()
        val session = startSession(publishLounge(title).id, token)
        // One user message through the API is enough here to make the session ready to submit.
        runBlocking { api.sendMatchSessionMessage(session, "Go", MatchSendAs.User, "zh-Hans", token) }
        openProgress()
        waitForText(title)
        // The session is the only listed item, so the first toggleable node is its checkbox.
        compose.onAllNodes(isToggleable())[0].performClick()
        click("提交选中的预匹配")
        waitForText("已提交申请")
        waitForText("审核中")
        assertEquals(session.id, viewModel.uiState.value.myApplications.single().sourceMatchSessionId)
    }

    @Test
    fun applicationChatRunsUntilReviewAndShowsTheUnlockedAddress() {
        val title = uniqueTitle()
        val token = signIn()
        val hostToken = registerAccount(uniqueEmail())
        val application = startApplication(publishLounge(title, hostToken = hostToken).id, token)
        openProgress()
        click(title)
        waitForText("申请沟通")
        type("输入消息", "Chess")
        click("发送")
        waitForText("我: Chess")
        // After one message the application is under review, and its chat no longer takes
        // messages.
        waitForText("这个申请已不能继续发言。")
        // The host approves with its own token; the address appears only after the detail is
        // opened again.
        runBlocking { api.reviewApplication(application.id, true, "", hostToken) }
        click("关闭")
        openProgress()
        click(title)
        waitForText("已解锁地址")
        // This is the exact address that publishLounge puts in every draft.
        waitForText("1 Test Road")
    }

    @Test
    fun refreshMergesLegacyApplicationsWithoutOverridingSessions() {
        val token = signIn()
        val session = startSession(publishLounge(uniqueTitle()).id, token)
        runBlocking {
            api.sendMatchSessionMessage(session, "Go", MatchSendAs.User, "zh-Hans", token)
            api.submitMatchSessions(listOf(session.id), token)
        }
        val direct = startApplication(publishLounge(uniqueTitle()).id, token)
        // refreshAuthenticated is run on the UI thread, and the wait then looks for both items in
        // myMatchSessions.
        compose.runOnUiThread { viewModel.refreshAuthenticated() }
        compose.waitUntil(10_000) { viewModel.uiState.value.myMatchSessions.size == 2 }
        val merged = viewModel.uiState.value.myMatchSessions
        // The submitted session keeps its own record; its application's legacy form (same id) is dropped.
        assertNotNull(merged.single { it.id == session.id }.readinessScore)
        // The direct application is the newest item and shows up with its id prefixed by legacy-.
        assertEquals("legacy-${direct.id}", merged.first().id)
        // The merged list must already be sorted by sortValue, largest first.
        assertEquals(merged.sortedByDescending { it.sortValue }, merged)
    }
}
