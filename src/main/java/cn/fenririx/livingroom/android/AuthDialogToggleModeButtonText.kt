/*
 * Renders the mode-toggle label in the primary colour using the key for the other mode:
 * auth_toggle_to_register while in Login, and auth_toggle_to_login otherwise.
 */
package cn.fenririx.livingroom.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.livingroom.android.ui.LivingRoomUiState

class AuthDialogToggleModeButtonText(
  private val state: LivingRoomUiState,
  private val modeState: MutableState<AuthMode>
) : @Composable (RowScope) -> Unit {

  @Composable
  override fun invoke(scope: RowScope) {
    // Because modeState is read during composition, the label updates when the mode changes and
    // the text recomposes.
    Text(
      t(
        if (modeState.value == AuthMode.Login) "auth_toggle_to_register" else "auth_toggle_to_login",
        state
      ),
      color = AppTheme.primary
    )
  }
}
