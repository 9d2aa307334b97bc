/*
 * Finder preferences of interest tags, preferred formats and free-text notes, all empty by
 * default.
 */
package cn.fenririx.livingroom.android.data

data class FinderPreferenceProfile(
    val interestTags: List<String> = emptyList(),
    val preferredFormats: List<String> = emptyList(),
    val notes: String = ""
)
