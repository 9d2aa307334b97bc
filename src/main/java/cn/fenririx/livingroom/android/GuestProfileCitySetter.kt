/*
 * Assigns each incoming string directly to the held city state, without any checks.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class GuestProfileCitySetter(private val city: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        city.value = it
    }
}
