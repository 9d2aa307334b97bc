/*
 * Callback object that hands each new text and its state to setComposerTitle.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerTitleUpdate(
    private val titleState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerTitle(titleState, it)
    }
}
