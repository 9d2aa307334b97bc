/*
 * Puts each received string into the held interests state as its value.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class GuestProfileInterestsSetter(private val interests: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        interests.value = it
    }
}
