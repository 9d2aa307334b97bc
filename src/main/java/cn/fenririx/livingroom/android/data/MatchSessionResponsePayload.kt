/*
 * Wraps one match session, defaulting to a freshly constructed session.
 */
package cn.fenririx.livingroom.android.data

data class MatchSessionResponsePayload(
    val session: LoungeMatchSession = LoungeMatchSession(),
)
