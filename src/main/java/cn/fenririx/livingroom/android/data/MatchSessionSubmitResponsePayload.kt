/*
 * Holds a submission's results: an application list and an optional session list.
 */
package cn.fenririx.livingroom.android.data

data class MatchSessionSubmitResponsePayload(
    val applications: List<LoungeApplication> = emptyList(),
    val sessions: List<LoungeMatchSession>? = null,
)
