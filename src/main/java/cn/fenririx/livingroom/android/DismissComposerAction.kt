/*
 * Closes the composer by setting the shared showComposer flag to false when invoked.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class DismissComposerAction(
    private val showComposer: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showComposer.value = false
    }
}
