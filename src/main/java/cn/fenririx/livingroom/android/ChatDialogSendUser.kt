/*
 * Reads the current input, strips surrounding whitespace, sends it to onSend tagged User, and only
 * afterwards resets the input to empty.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState
import cn.fenririx.livingroom.android.data.MatchSendAs

class ChatDialogSendUser(
    private val onSend: (String, MatchSendAs) -> Unit,
    private val inputState: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        onSend(getChatInput(inputState).trim(), MatchSendAs.User)
        setChatInput(inputState, "")
    }
}
