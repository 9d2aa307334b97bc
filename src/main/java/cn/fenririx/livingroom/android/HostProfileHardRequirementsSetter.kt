/*
 * Copies each incoming string into the held hard-requirements state, replacing the old text.
 */
package cn.fenririx.livingroom.android

import androidx.compose.runtime.MutableState

class HostProfileHardRequirementsSetter(private val hardRequirements: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        hardRequirements.value = it
    }
}
