/*
 * Returns the payload of the view model's api fetchMyMatchSessions call for a token.
 */
package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.MatchSessionListResponsePayload

suspend fun loadMyMatchSessions(model: LivingRoomViewModel, token: String): MatchSessionListResponsePayload =
    model.api.fetchMyMatchSessions(token)
