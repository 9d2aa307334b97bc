/*
 * Keeps a reference to one string state and routes each value through setComposerMaxGuests.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerMaxGuestsUpdate(
    private val maxGuestsState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerMaxGuests(maxGuestsState, it)
    }
}
