/*
 * Factory object whose every call returns a new empty Compose string state.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ComposerHardRequirementsState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
