/*
 * Emits three chips for a host's lounge row: a localized status, then active match and pending
 * review counts.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.Composable

import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

@Composable
fun LoungeManageRowTags(lounge: Lounge, state: LivingRoomUiState) {
    TagChip(statusLabel(lounge.status, state), AppTheme.warning)
    // Missing counts render as 0, so a null count shows as the label followed by " 0".
    TagChip("${t("host_manage_matches", state)} ${lounge.activeMatchSessionCount ?: 0}")
    TagChip("${t("host_manage_reviews", state)} ${lounge.reviewApplicationCount ?: 0}", AppTheme.primaryMuted)
}
