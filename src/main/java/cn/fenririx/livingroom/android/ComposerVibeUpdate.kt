/*
 * Each call forwards the given text and the captured state to setComposerVibe.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerVibeUpdate(
    private val vibeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerVibe(vibeState, it)
    }
}
