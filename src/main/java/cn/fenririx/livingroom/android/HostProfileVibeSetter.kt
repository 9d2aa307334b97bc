/*
 * Stores each received string as the new value of the vibe state.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class HostProfileVibeSetter(private val vibe: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        vibe.value = it
    }
}
