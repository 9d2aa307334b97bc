/*
 * Writes each edited confirm-password value into its shared state, which AuthDialogSubmit later
 * passes to validateAuth.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class AuthDialogConfirmPasswordChanged(
  private val confirmPasswordState: MutableState<String>
) : (String) -> Unit {

  override fun invoke(it: String) {
    confirmPasswordState.value = it
  }
}
