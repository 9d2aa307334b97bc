/*
 * Switches the main screen to the Progress tab by writing to the shared selectedTab state.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class OpenProgressAction(private val selectedTab: MutableState<MainTab>) : () -> Unit {
    override fun invoke() {
        selectedTab.value = MainTab.Progress
    }
}
