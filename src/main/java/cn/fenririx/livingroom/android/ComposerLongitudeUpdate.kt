package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

private class ComposerLongitudeUpdate(
    private val longitudeDelegate: MutableState<String>,
) : (String) -> Unit {
    /**
     * Kept as raw text here; this class does no parsing or range checks.
     */
    override fun invoke(it: String) {
        setComposerLongitude(longitudeDelegate, it)
    }
}
