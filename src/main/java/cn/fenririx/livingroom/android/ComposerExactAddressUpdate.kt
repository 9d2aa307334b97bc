/*
 * Holds one string state and, when invoked with text, passes both to setComposerExactAddress.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerExactAddressUpdate(
    private val exactAddressState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerExactAddress(exactAddressState, it)
    }
}
