/*
 * Pairs an action kind with a label key and a primary flag.
 */
package cn.fenririx.livingroom.android.data

data class LoungeDetailAction(
    val kind: LoungeDetailActionKind,
    val labelKey: String,
    val primary: Boolean,
)
