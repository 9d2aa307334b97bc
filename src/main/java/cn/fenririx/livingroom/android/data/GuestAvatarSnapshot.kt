/*
 * Guest avatar details sent with batch match-session requests.
 */
package cn.fenririx.livingroom.android.data

data class GuestAvatarSnapshot(
    val displayName: String = "",
    val interestTags: List<String> = emptyList(),
    val preferredFormats: List<String> = emptyList(),
    val notes: String = "",
) {
    /**
     * True once any one field is filled, so a default instance is not ready.
     */
    val isReady: Boolean
        get() = displayName.isNotBlank() ||
            interestTags.isNotEmpty() ||
            preferredFormats.isNotEmpty() ||
            notes.isNotBlank()
}
