/*
 * Each call sets the held host-profile flag to true, never to false.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class HostScreenShowHostProfileSetter(private val showHostProfile: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showHostProfile.value = true
    }
}
