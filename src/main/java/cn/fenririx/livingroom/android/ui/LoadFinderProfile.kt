/*
 * Suspends while the view model's api fetches the finder preference profile for a token, returning
 * that payload unchanged.
 */
package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.FinderPreferenceProfile
import cn.fenririx.livingroom.android.data.PreferenceProfileResponsePayload

suspend fun loadFinderProfile(model: LivingRoomViewModel, token: String): PreferenceProfileResponsePayload<FinderPreferenceProfile> =
    model.api.fetchFinderProfile(token)
