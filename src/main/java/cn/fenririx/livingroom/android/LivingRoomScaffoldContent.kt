/*
 * Fills the scaffold's content area with the screen for the selected main tab. It hands each
 * screen the shared UI state and view model, so every screen reads one state snapshot and sends
 * changes back through the same view model. The region and the tab are chosen by the caller and
 * passed in on each call.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel

@Composable
fun LivingRoomScaffoldContent(
    padding: PaddingValues,
    selected: MainTab,
    region: BrowseRegion,
    state: LivingRoomUiState,
    viewModel: LivingRoomViewModel,
    onRegionChange: (BrowseRegion) -> Unit,
    onOpenProgress: () -> Unit,
) {
    // The incoming padding is applied inside the full-size box, so every screen is laid out from
    // the top-left corner within that padding.
    Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.TopStart) {
        // Only the selected tab's screen is composed; Discover alone gets the region and its
        // change callback, and Host alone gets the progress callback.
        when (selected) {
            MainTab.Discover -> DiscoverScreen(state, region, onRegionChange, viewModel)
            MainTab.Host -> HostScreen(state, viewModel, onOpenProgress)
            MainTab.Progress -> ProgressScreen(state, viewModel)
            MainTab.Mine -> SettingsScreen(state, viewModel)
        }
    }
}
