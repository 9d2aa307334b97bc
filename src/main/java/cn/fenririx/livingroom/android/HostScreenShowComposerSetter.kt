/*
 * Each call sets the held composer flag to true; this class never sets it false.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class HostScreenShowComposerSetter(private val showComposer: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showComposer.value = true
    }
}
