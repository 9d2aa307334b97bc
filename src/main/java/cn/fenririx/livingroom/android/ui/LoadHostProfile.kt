/*
 * Suspends while the view model's api fetches the host preference profile for a token, returning
 * that payload unchanged.
 */
package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.HostPreferenceProfile
import cn.fenririx.livingroom.android.data.PreferenceProfileResponsePayload

suspend fun loadHostProfile(model: LivingRoomViewModel, token: String): PreferenceProfileResponsePayload<HostPreferenceProfile> =
    model.api.fetchHostProfile(token)
