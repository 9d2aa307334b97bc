/*
 * Builds the app's root: it collects the view model's state, keeps the selected tab and browse
 * region in remembered holders, and lays out a Scaffold with the message bar on top, the bottom
 * navigation below and the tab content between. The region and progress callbacks are remembered
 * per holder, so the content gets stable lambdas across recompositions.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import cn.fenririx.livingroom.android.ui.LivingRoomUiState
import cn.fenririx.livingroom.android.ui.LivingRoomViewModel

@Composable
fun LivingRoomAndroidApp(viewModel: LivingRoomViewModel = viewModel()) {
    // Reading uiState.value below makes this function recompose on every new state.
    val uiState = viewModel.uiState.collectAsState()
    val selectedTab = remember(calculation = SelectedTabStateInitializer)
    val region = remember(calculation = RegionStateInitializer)
    val state = uiState.value
    // Both callbacks are remembered against their holder, so the content gets the same lambda
    // instance on each recomposition.
    Scaffold(
        containerColor = AppTheme.background,
        topBar = { MessageBar(state, viewModel::clearMessages) },
        bottomBar = { BottomBarContent(selectedTab, uiState) },
    ) { padding ->
        LivingRoomScaffoldContent(
            padding = padding,
            selected = selectedTab.value,
            region = region.value,
            state = state,
            viewModel = viewModel,
            onRegionChange = remember(region) { SelectRegionAction(region) },
            onOpenProgress = remember(selectedTab) { OpenProgressAction(selectedTab) },
        )
    }
}

/**
 * The busy indicator, then the error or info message with its close button.
 */
@Composable
private fun MessageBar(state: LivingRoomUiState, onDismiss: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        // Shown while either the app or the account is busy.
        if (state.isBusy || state.account.isLoading) {
            LinearProgressIndicator(Modifier.fillMaxWidth(), color = AppTheme.primary)
        }
        // An error wins over an info message: with both set only the error shows, in the danger
        // color; with neither, the column ends after the progress bar.
        val message = state.errorMessage ?: state.infoMessage ?: return@Column
        Row(
            Modifier
                .fillMaxWidth()
                .background(AppTheme.surfaceRaised)
                .padding(horizontal = 16.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                message,
                color = if (state.errorMessage != null) AppTheme.danger else AppTheme.success,
                modifier = Modifier.weight(1f),
            )
            // Close runs the given onDismiss, which the app wires to clearMessages.
            TextButton(onClick = onDismiss) { Text(t("common_close", state), color = AppTheme.muted) }
        }
    }
}

@Composable
fun BottomNavigationBar(state: LivingRoomUiState, selected: MainTab, onSelect: (MainTab) -> Unit) {
    NavigationBar(containerColor = AppTheme.backgroundElevated) {
        // One item per MainTab entry; the icon gets no content description, and the label carries
        // the tab's name.
        MainTab.entries.forEach { tab ->
            NavigationBarItem(
                selected = tab == selected,
                onClick = { onSelect(tab) },
                icon = { Icon(tab.icon, contentDescription = null) },
                label = { Text(t(tab.key, state)) },
            )
        }
    }
}
