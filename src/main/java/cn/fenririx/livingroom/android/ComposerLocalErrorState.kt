/*
 * Creates a fresh nullable Compose string state on each call, starting as null.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object ComposerLocalErrorState : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
