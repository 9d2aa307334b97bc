/*
 * Passes each incoming string, with the captured latitude state, on to setComposerLatitude.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class ComposerLatitudeUpdate(
    private val latitudeState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        setComposerLatitude(latitudeState, it)
    }
}
