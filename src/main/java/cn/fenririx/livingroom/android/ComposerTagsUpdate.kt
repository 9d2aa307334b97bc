/*
 * Routes each value it receives, with its captured string state, to setComposerTags.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerTagsUpdate(
    private val tagsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerTags(tagsState, it)
    }
}
