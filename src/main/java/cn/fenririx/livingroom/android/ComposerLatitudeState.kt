/*
 * Returns a newly created, empty Compose string state each time it is called.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ComposerLatitudeState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
