/*
 * Each call switches the shared auth mode between Login and Register.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class AuthDialogToggleMode(
  private val modeState: MutableState<AuthMode>
) : () -> Unit {

  override fun invoke() {
    modeState.value =
      if (modeState.value == AuthMode.Login) AuthMode.Register else AuthMode.Login
  }
}
