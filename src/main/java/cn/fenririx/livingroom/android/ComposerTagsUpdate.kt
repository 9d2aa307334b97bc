package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerTagsUpdate(
    private val tagsDelegate: MutableState<String>,
) : (String) -> Unit {
    /**
     * The whole string is passed on; this class does no splitting into tags.
     */
    override fun invoke(it: String) {
        setComposerTags(tagsDelegate, it)
    }
}
