/*
 * Returns the payload of the view model's api fetchMyLounges call for a token.
 */
package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.LoungeListResponsePayload

suspend fun loadMyLounges(model: LivingRoomViewModel, token: String): LoungeListResponsePayload =
    model.api.fetchMyLounges(token)
