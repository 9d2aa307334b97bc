/*
 * Callback that delegates each new value and its bound state to setComposerLongitude.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerLongitudeUpdate(
    private val longitudeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerLongitude(longitudeState, it)
    }
}
