/*
 * List of applications, which defaults to empty when none are given.
 */
package cn.fenririx.livingroom.android.data

data class ApplicationListResponsePayload(
    val applications: List<LoungeApplication> = emptyList()
)
