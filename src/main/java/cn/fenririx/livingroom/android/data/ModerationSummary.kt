/*
 * Holds a moderation verdict; each field is nullable and defaults to null.
 */
package cn.fenririx.livingroom.android.data

data class ModerationSummary(
    val blocked: Boolean? = null,
    val severity: String? = null,
    val codes: List<String>? = null,
    val summary: String? = null,
)
