/*
 * Shows the profile part of the settings screen: a guest profile title, a muted summary, and a
 * button that raises showGuestProfile. For signed-in accounts, a row of two buttons raises
 * showHostProfile and showFinderProfile. The function only sets these caller-owned flags to true
 * and never back to false, so resetting them is left to their owner.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

@Composable
fun SettingsScreenContent(
    state: LivingRoomUiState,
    showGuestProfile: MutableState<Boolean>,
    showHostProfile: MutableState<Boolean>,
    showFinderProfile: MutableState<Boolean>
) {
    SectionTitle(t("settings_guest_profile_title", state))
    // The summary is cut to two lines.
    Text(guestProfileSummary(state), color = AppTheme.muted, maxLines = 2)
    PrimaryButton(
        text = t("settings_edit_guest_profile", state),
        onClick = { showGuestProfile.value = true }
    )
    // Host and finder profiles are only editable for signed-in accounts
    if (!state.account.isGuestSession) {
        // Each button takes weight 1f, so the two split the width left after the 12dp gap: on a
        // 300dp row, each gets 144dp.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            SecondaryButton(
                text = t("host_workspace_edit_profile", state),
                modifier = Modifier.weight(1f),
                onClick = { showHostProfile.value = true }
            )
            SecondaryButton(
                text = t("find_profile_preferences_title", state),
                modifier = Modifier.weight(1f),
                onClick = { showFinderProfile.value = true }
            )
        }
    }

}
