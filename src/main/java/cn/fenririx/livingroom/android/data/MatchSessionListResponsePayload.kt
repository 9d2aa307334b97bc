/*
 * Wraps a list of match sessions, which is empty when none are given.
 */
package cn.fenririx.livingroom.android.data

data class MatchSessionListResponsePayload(
    val sessions: List<LoungeMatchSession> = emptyList(),
)
