/*
 * Draws the status summary chips for one application in a flow row: a status chip tinted by
 * statusTint, then the policy and fit verdict chips, whose text goes through verdictLabel keyed by
 * the field name.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

class ApplicationStatusSummaryTagChips(
  private val application: LoungeApplication,
  private val state: LivingRoomUiState
) : @Composable (FlowRowScope) -> Unit {

  @Composable
  override fun invoke(scope: FlowRowScope) {
    TagChip(statusLabel(application.status, state), statusTint(application.status))

    // takeIf drops blank verdicts, so only non-blank values reach verdictLabel.
    val policyVerdict = application.policyVerdict?.takeIf { it.isNotBlank() }
    if (policyVerdict != null) {
      TagChip(verdictLabel("policy_verdict", policyVerdict, state), AppTheme.warning)
    }

    val fitVerdict = application.fitVerdict?.takeIf { it.isNotBlank() }
    if (fitVerdict != null) {
      TagChip(verdictLabel("fit_verdict", fitVerdict, state), AppTheme.primaryMuted)
    }
  }
}
