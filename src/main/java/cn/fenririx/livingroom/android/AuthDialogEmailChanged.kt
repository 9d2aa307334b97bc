/*
 * Writes each edited email value into the shared email state holder.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class AuthDialogEmailChanged(
  private val emailState: MutableState<String>
) : (String) -> Unit {

  override fun invoke(it: String) {
    emailState.value = it
  }
}
