/*
 * Checks the first screen of a fresh install: the four tab labels and the Discover headline are
 * shown, and the empty nearby-list text appears after loading. Only the last check waits; the
 * others expect their text on the first frame.
 */
package cn.fenririx.livingroom.android

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class MainActivityTest : AppTest() {
    @Test
    fun startsOnDiscoverWithFourTabs() {
        listOf("找客厅", "办客厅", "继续", "我的").forEach { compose.onNodeWithText(it).assertIsDisplayed() }
        compose.onNodeWithText("今晚坐进一间真实客厅").assertIsDisplayed()
        waitForText("附近暂时没有可见客厅")
    }
}
