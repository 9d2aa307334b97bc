/*
 * Returns the payload of the view model's api fetchMyApplications call for a token.
 */
package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.ApplicationListResponsePayload

suspend fun loadMyApplications(model: LivingRoomViewModel, token: String): ApplicationListResponsePayload =
    model.api.fetchMyApplications(token)
