/*
 * Resets both the challenge id and the entered code to empty strings in a single call.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class AuthDialogStartOver(
  private val challengeIdState: MutableState<String>,
  private val codeState: MutableState<String>
) : () -> Unit {

  override fun invoke() {
    challengeIdState.value = ""
    codeState.value = ""
  }
}
