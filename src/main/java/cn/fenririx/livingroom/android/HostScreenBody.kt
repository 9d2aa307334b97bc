/*
 * Lays out the host workspace inside a column: a section title, a room stage, two metric cards,
 * and buttons that either set caller-owned flags or call openContinue. The composer and host
 * profile are opened only by setting the passed MutableState flags to true, and this body never
 * sets them back to false.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

@Composable fun ColumnScope.HostScreenBody(
    state: LivingRoomUiState,
    openContinue: () -> Unit,
    showComposer: MutableState<Boolean>,
    showHostProfile: MutableState<Boolean>
) {
    SectionTitle(t("tab_host", state))
    // Adds up current guests across all of the host's lounges and caps the sum at 8 to match
    // total; for example, lounges with 5 and 6 guests give 11, which is shown as 8.
    RoomStage(occupied = state.myLounges.sumOf { it.currentGuests }.coerceAtMost(8), total = 8)
    // Giving both children weight(1f) splits the row width evenly after the 12 dp gap, and the
    // button row below uses the same layout.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        MetricCard(t("continue_section_reviews", state), state.hostReviewApplications.size.toString(), Modifier.weight(1f))
        MetricCard(t("continue_section_lounges", state), state.myLounges.size.toString(), Modifier.weight(1f))
    }
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
        PrimaryButton(t("host_workspace_create_action", state), Modifier.weight(1f)) {
            showComposer.value = true
        }
        SecondaryButton(t("host_workspace_edit_profile", state), Modifier.weight(1f)) {
            showHostProfile.value = true
        }
    }
    SecondaryButton(t("host_workspace_open_continue", state), Modifier.fillMaxWidth(), onClick = openContinue)
}
