/*
 * Covers the host's side of the app. One test composes and publishes a lounge through the
 * multi-step form. Another switches one of the host's own lounges between closed and published. A
 * third approves a guest's application. Guests and their applications are created through the API
 * with fresh accounts, so the signed-in host sees them as other people's. Results are checked both
 * on screen and by reading back the view model or the server.
 */
package cn.fenririx.livingroom.android

import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.GuestApplicationProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class HostJobsTest : AppTest() {
    /** A new guest applies to [loungeId] and answers, so the application waits for review. */
    private fun applicationInReview(loungeId: String): LoungeApplication = runBlocking {
        // A second account acts as the guest. One message after the start moves the application
        // on, and the application returned by that message call is what the caller checks.
        val guestToken = registerAccount(uniqueEmail())
        val profile = GuestApplicationProfile(true, "25-30", "上海", bio = "I like games")
        val started = api.startApplication(loungeId, profile, guestToken).application
        api.sendApplicationMessage(started.id, "Go", "zh-Hans", guestToken).application
    }

    @Test
    fun composerChecksTheDraftThenPublishesIntoMyLounges() {
        val title = uniqueTitle()
        signIn()
        click("办客厅")
        click("发布新客厅")
        click("下一步")
        click("下一步")
        click("发布")
        // Publishing an empty draft lists every missing required field, one per line and in this
        // order, before any request is sent.
        waitForText("请填写标题\n请填写公开介绍\n请填写详细地址\n请填写纬度\n请填写经度")
        click("上一步")
        click("上一步")
        type("标题", title)
        type("公开介绍", "Tea and games")
        type("公开标签", "games, tea")
        click("下一步")
        type("详细地址", "2 Host Street")
        type("纬度", "31.2304")
        type("经度", "121.4737")
        click("下一步")
        type("硬性要求", "adult")
        click("发布")
        waitForText("客厅已发布")
        waitForText(title)
        // The test expects the new lounge at the head of myLounges, not just somewhere in it.
        assertEquals(title, viewModel.uiState.value.myLounges.first().title)
    }

    @Test
    fun myLoungeIsClosedAndPublishedAgain() {
        val title = uniqueTitle()
        val token = signIn()
        val lounge = publishLounge(title, hostToken = token)
        applicationInReview(lounge.id)
        // Opening Progress refreshes the lists that were loaded at sign-in.
        click("继续")
        click("办客厅")
        waitForText(title)
        // The one pending review must still be counted after each status change, which is checked
        // again after both clicks.
        waitForText("审核 1")
        click("已关闭")
        // Each click is confirmed by the lounge's status in state before the review count is
        // checked again.
        compose.waitUntil(10_000) { viewModel.uiState.value.myLounges.first { it.title == title }.status == "closed" }
        waitForText("审核 1")
        click("已发布")
        compose.waitUntil(10_000) { viewModel.uiState.value.myLounges.first { it.title == title }.status == "published" }
        waitForText("审核 1")
    }

    @Test
    fun hostReviewApprovesAPendingApplication() {
        val title = uniqueTitle()
        val hostToken = signIn()
        val lounge = publishLounge(title, hostToken = hostToken)
        val application = applicationInReview(lounge.id)
        // This is asserted before any UI step, so a failure here points at the API setup rather
        // than at the review screen.
        assertEquals("review", application.status)
        click("办客厅")
        click("去处理主持事项")
        waitForText("待审核申请")
        // The applicant's profile is shown as one summary line of age band, city and bio.
        waitForText("25-30 · 上海 · I like games")
        type("审核备注", "Welcome")
        click("通过")
        waitForText("审核已保存")
        // The decision is read back from the server, not from the screen, to confirm it was saved
        // there.
        val decided = runBlocking { api.fetchHostApplications(hostToken, status = null).applications.first { it.id == application.id } }
        assertEquals("approved", decided.status)
    }
}
