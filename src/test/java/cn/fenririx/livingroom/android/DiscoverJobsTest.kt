/*
 * Exercises the Discover tab. Each test first publishes lounges directly through the API, using
 * another host's account. It then browses by region, opens details, and runs the pre-match,
 * application and report flows through the UI. Where screen text is ambiguous or the result is not
 * drawn, such as recommendation scores or created sessions, the test reads the view model's
 * uiState directly. Lounges default to coordinates that appear under the 上海 region, which
 * openLounge selects before it taps the title.
 */
package cn.fenririx.livingroom.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class DiscoverJobsTest : AppTest() {
    /**
     * A lounge only shows up in its region's list, so the region is chosen first; the
     * published-status line confirms that the detail page has loaded.
     */
    private fun openLounge(title: String) {
        click("上海")
        click(title)
        waitForText("当前状态: 已发布")
    }

    @Test
    fun browsingARegionListsItsLoungesWithTheirTags() {
        val title = uniqueTitle()
        // These coordinates lie outside the default region, so the nearby list stays empty until
        // 杭州 is picked.
        publishLounge(title, latitude = 30.2841, longitude = 120.1651)
        waitForText("附近暂时没有可见客厅")
        click("杭州")
        waitForText(title)
        compose.onNodeWithText("1-3km").assertIsDisplayed()
        compose.onNodeWithText("0/6").assertIsDisplayed()
    }

    @Test
    fun aiPicksNeedAnAccountAndThenShowVerdictScoreAndReason() {
        val title = uniqueTitle()
        publishLounge(title)
        // As a guest, asking for AI picks must prompt for sign-in before any pick is shown.
        click("AI备选")
        waitForText("请先登录")
        signIn()
        click("找客厅")
        click("上海")
        click("AI备选")
        // The title stands in the nearby list too, so wait for the pick itself.
        compose.waitUntil(10_000) { viewModelState().recommendations.any { it.title == title } }
        val pick = viewModelState().recommendations.first { it.title == title }
        waitForText(pick.reason)
        waitForText("匹配分 ${pick.compositeScore}")
        // The label comes from verdictLabel with the current state, so the expected text follows
        // the state's language instead of being fixed in the test.
        waitForText(verdictLabel("fit_verdict", pick.fitVerdict!!, viewModelState()))
    }

    @Test
    fun guestDetailShowsTheLoungeAndSendsActionsToSignIn() {
        val title = uniqueTitle()
        publishLounge(title)
        openLounge(title)
        compose.onNodeWithText("$title: tea and games").assertIsDisplayed()
        click("开始预匹配")
        waitForText("邮箱")
        compose.onNodeWithText("先以游客继续").assertIsDisplayed()
    }

    @Test
    fun preMatchNeedsACompleteProfileThenStartsFromTheDetail() {
        val title = uniqueTitle()
        publishLounge(title)
        signIn()
        click("找客厅")
        openLounge(title)
        click("开始预匹配")
        waitForText("请先完善申请资料")
        // The profile is set on the view model on the UI thread, after the first attempt has shown
        // the incomplete-profile message.
        completeGuestProfile()
        click("开始预匹配")
        waitForText("预匹配已开始")
        waitForText("继续预匹配")
        // After the detail is closed, the Progress tab must list the new session under the
        // lounge's title.
        click("关闭")
        click("继续")
        waitForText(title)
    }

    @Test
    fun severalSelectedLoungesArePreMatchedAtOnce() {
        val first = uniqueTitle()
        val second = uniqueTitle()
        publishLounge(first)
        publishLounge(second)
        signIn()
        completeGuestProfile()
        click("找客厅")
        click("上海")
        // Waiting for the second title ensures the list has loaded before checkLounge takes
        // indexes from nearbyLounges.
        waitForText(second)
        listOf(first, second).forEach { title ->
            checkLounge(title)
        }
        click("预匹配")
        waitForText("预匹配已开始")
        // Exactly two sessions with these titles show that one batch started a separate session
        // for each checked lounge.
        compose.waitUntil(10_000) { viewModelState().myMatchSessions.count { it.lounge?.title in listOf(first, second) } == 2 }
    }

    private fun checkLounge(title: String) {
        // The toggleable nodes are taken to be in the same order as nearbyLounges, so the list
        // index picks the matching checkbox. A missing title gives -1, and the node lookup then
        // fails the test.
        val index = viewModelState().nearbyLounges.indexOfFirst { it.title == title }
        compose.onAllNodes(isToggleable())[index].performScrollTo().performClick()
    }

    @Test
    fun applyingFromTheDetailCreatesAnApplication() {
        val title = uniqueTitle()
        publishLounge(title)
        signIn()
        completeGuestProfile()
        click("找客厅")
        openLounge(title)
        click("开始申请")
        waitForText("已提交申请")
        waitForText("继续申请")
        // A direct application is expected to start in the started status, read from
        // myApplications by lounge title.
        assertEquals("started", viewModelState().myApplications.first { it.lounge?.title == title }.status)
    }

    @Test
    fun reportingALoungeIsSubmitted() {
        val title = uniqueTitle()
        publishLounge(title)
        // No signIn() comes before this, so reporting is checked as a guest.
        openLounge(title)
        click("举报这个客厅")
        type("举报说明", "Wrong address")
        click("提交举报")
        waitForText("举报已提交")
    }

    private fun viewModelState() = viewModel.uiState.value
}
