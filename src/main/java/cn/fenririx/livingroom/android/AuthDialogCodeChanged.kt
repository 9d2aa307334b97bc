/*
 * Writes each edited verification code into the shared code state.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class AuthDialogCodeChanged(
  private val codeState: MutableState<String>
) : (String) -> Unit {

  override fun invoke(it: String) {
    codeState.value = it
  }
}
