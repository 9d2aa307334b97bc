/*
 * A callback that writes each tab it receives into selectedTab; BottomBarContent uses it as the
 * bottom bar's tab handler.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class SelectTabAction(private val selectedTab: MutableState<MainTab>) : (MainTab) -> Unit {
    override fun invoke(tab: MainTab) {
        selectedTab.value = tab
    }
}
