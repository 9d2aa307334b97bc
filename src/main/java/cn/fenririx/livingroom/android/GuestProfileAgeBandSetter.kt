/*
 * Writes each received string into the held Compose age-band state, replacing its value.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class GuestProfileAgeBandSetter(private val ageBand: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        ageBand.value = it
    }
}
