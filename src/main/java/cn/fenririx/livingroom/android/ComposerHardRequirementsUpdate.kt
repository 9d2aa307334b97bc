/*
 * When invoked with new text, it forwards that text and its captured state to
 * setComposerHardRequirements.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerHardRequirementsUpdate(
    private val hardRequirementsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerHardRequirements(hardRequirementsState, it)
    }
}
