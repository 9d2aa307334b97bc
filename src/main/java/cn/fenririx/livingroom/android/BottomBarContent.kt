/*
 * Draws the bottom navigation bar from the current UI state and selected tab, passing an action
 * that writes a tapped tab back into selectedTab.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

@Composable fun BottomBarContent(
    selectedTab: MutableState<MainTab>,
    uiState: State<LivingRoomUiState>
) {
    // remember keyed on selectedTab keeps one SelectTabAction across recompositions until a
    // different state object is passed in.
    BottomNavigationBar(uiState.value, selectedTab.value, remember(selectedTab) { SelectTabAction(selectedTab) })
}
