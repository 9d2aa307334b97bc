/*
 * Turns a captured string state into a (String) -> Unit that delegates to setComposerDuration.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerDurationUpdate(
    private val durationState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerDuration(durationState, it)
    }
}
