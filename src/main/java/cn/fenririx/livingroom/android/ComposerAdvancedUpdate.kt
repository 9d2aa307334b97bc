/*
 * Callback bound to one string state that forwards every new value to setComposerAdvanced.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerAdvancedUpdate(
    private val advancedState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerAdvanced(advancedState, it)
    }
}
