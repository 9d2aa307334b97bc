/*
 * Writes each received string into the held interest-tags state as it is.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class HostProfileInterestTagsSetter(private val interestTags: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        interestTags.value = it
    }
}
