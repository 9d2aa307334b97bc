/*
 * Wraps a string state as a callback that hands each new text to setChatInput.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ChatDialogInputUpdate(
    private val inputState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setChatInput(inputState, it)
    }
}
