/*
 * Sets the held Boolean state to each value it is invoked with.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class GuestProfileIsAdultSetter(private val isAdult: MutableState<Boolean>) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        isAdult.value = value
    }
}
