/*
 * Writes each edited password into the shared password state holder.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class AuthDialogPasswordChanged(
  private val passwordState: MutableState<String>
) : (String) -> Unit {

  override fun invoke(it: String) {
    passwordState.value = it
  }
}
