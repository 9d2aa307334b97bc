/*
 * Replaces the held boundaries state value with whatever string it is invoked with.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class GuestProfileBoundariesSetter(private val boundaries: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        boundaries.value = it
    }
}
