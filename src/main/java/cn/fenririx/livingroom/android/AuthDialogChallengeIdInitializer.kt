/*
 * Each call returns a fresh MutableState whose challenge id starts empty.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object AuthDialogChallengeIdInitializer : () -> MutableState<String> {

  override fun invoke(): MutableState<String> = mutableStateOf("")
}
