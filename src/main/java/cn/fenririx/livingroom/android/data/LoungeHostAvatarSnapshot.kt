/*
 * A snapshot of a profile as text fields and tag lists, all defaulting to empty.
 */
package cn.fenririx.livingroom.android.data

data class LoungeHostAvatarSnapshot(
    val displayName: String = "",
    val hostStyle: String = "",
    val preferredGuestTags: List<String> = emptyList(),
    val hardRequirements: List<String> = emptyList(),
    val interestTags: List<String> = emptyList(),
    val vibe: String = "",
    val loungeTitle: String = "",
) {
    /**
     * True once any text field is non-blank or any list is non-empty, so whitespace-only text
     * alone counts as not ready.
     */
    val isReady: Boolean
        get() = listOf(displayName, hostStyle, vibe, loungeTitle).any { it.isNotBlank() } ||
            preferredGuestTags.isNotEmpty() ||
            hardRequirements.isNotEmpty() ||
            interestTags.isNotEmpty()
}
