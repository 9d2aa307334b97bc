/*
 * Holds a lounge's hard requirements, vibe text and prohibited items.
 */
package cn.fenririx.livingroom.android.data

data class LoungeRules(
    val hardRequirements: List<String> = emptyList(),
    val vibe: String = "",
    val prohibited: List<String> = emptyList()
)
