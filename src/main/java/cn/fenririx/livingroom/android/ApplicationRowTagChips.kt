/*
 * Draws the chips for one application row inside a flow row: a status chip in the warning tint,
 * then the raw policy and fit verdict strings as chips when they are present.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

class ApplicationRowTagChips(
  private val application: LoungeApplication,
  private val state: LivingRoomUiState
) : @Composable (FlowRowScope) -> Unit {

  @Composable
  override fun invoke(scope: FlowRowScope) {
    TagChip(statusLabel(application.status, state), AppTheme.warning)

    // Null and blank verdicts both become null here, so an empty or whitespace-only verdict draws
    // no chip.
    val policyVerdict = application.policyVerdict?.takeIf { it.isNotBlank() }
    if (policyVerdict != null) {
      TagChip(policyVerdict, AppTheme.primaryMuted)
    }

    val fitVerdict = application.fitVerdict?.takeIf { it.isNotBlank() }
    if (fitVerdict != null) {
      TagChip(fitVerdict, AppTheme.muted)
    }
  }
}
