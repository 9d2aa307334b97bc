/*
 * Writes each edited nickname into the shared state, which startRegister reads on submit.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class AuthDialogNicknameChanged(
  private val nicknameState: MutableState<String>
) : (String) -> Unit {

  override fun invoke(it: String) {
    nicknameState.value = it
  }
}
