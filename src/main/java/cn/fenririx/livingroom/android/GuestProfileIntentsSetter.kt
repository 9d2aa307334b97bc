/*
 * Overwrites the held intents state with each string passed on invocation.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class GuestProfileIntentsSetter(private val intents: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        intents.value = it
    }
}
