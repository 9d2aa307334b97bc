/*
 * Fetches host applications through the view model's api with the token and fixed argument
 * "review".
 */
package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.ApplicationListResponsePayload

suspend fun loadReviews(model: LivingRoomViewModel, token: String): ApplicationListResponsePayload =
    model.api.fetchHostApplications(token, "review")
