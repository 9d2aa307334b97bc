/*
 * Stores each received string as the new value of the held bio state.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class GuestProfileBioSetter(private val bio: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        bio.value = it
    }
}
