/*
 * Host preferences fetched and saved through the host-profile endpoint, where they go as "profile"
 * inside the request map.
 */
package cn.fenririx.livingroom.android.data

data class HostPreferenceProfile(
    val hostStyle: String = "",
    val preferredGuestTags: List<String> = emptyList(),
    val hardRequirements: List<String> = emptyList(),
    val interestTags: List<String> = emptyList(),
    val vibe: String = "",
)
