/*
 * Stores a received challenge id in the shared state, replacing any earlier value.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class AuthDialogChallengeIdReceived(
  private val challengeIdState: MutableState<String>
) : (String) -> Unit {

  override fun invoke(it: String) {
    challengeIdState.value = it
  }
}
