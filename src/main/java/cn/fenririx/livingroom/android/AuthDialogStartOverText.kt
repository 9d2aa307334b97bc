/*
 * Renders the start-over label, looked up under the auth_start_over key with the UI state, in the
 * primary colour inside a row scope such as a button's content.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

class AuthDialogStartOverText(
  private val state: LivingRoomUiState
) : @Composable (RowScope) -> Unit {

  @Composable
  override fun invoke(scope: RowScope) {
    Text(t("auth_start_over", state), color = AppTheme.primary)
  }
}
