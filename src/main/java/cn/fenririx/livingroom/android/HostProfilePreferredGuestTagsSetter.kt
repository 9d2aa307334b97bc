/*
 * Replaces the preferred-guest-tags state value with each string the callback receives.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class HostProfilePreferredGuestTagsSetter(private val preferredGuestTags: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        preferredGuestTags.value = it
    }
}
