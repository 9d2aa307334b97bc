/*
 * Collects everything the living-room screens show into one immutable value: the language, the
 * account session, the lounge lists, the preference profiles, a guest application draft, a busy
 * flag and messages. Every field has a default, so LivingRoomUiState() is an empty starting state
 * with the account still restoring. Being a data class, it is changed through copy, and two states
 * are equal when their contents match.
 */
package cn.fenririx.livingroom.android.ui

import cn.fenririx.livingroom.android.data.AppLanguage
import cn.fenririx.livingroom.android.data.FinderPreferenceProfile
import cn.fenririx.livingroom.android.data.GuestApplicationProfile
import cn.fenririx.livingroom.android.data.HostPreferenceProfile
import cn.fenririx.livingroom.android.data.Lounge
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.LoungeMatchSession
import cn.fenririx.livingroom.android.data.LoungeRecommendation

data class LivingRoomUiState(
    val language: AppLanguage = AppLanguage.ZhHans,
    val account: AccountSessionState = AccountSessionState(),
    val nearbyLounges: List<Lounge> = emptyList(),
    val myLounges: List<Lounge> = emptyList(),
    val myMatchSessions: List<LoungeMatchSession> = emptyList(),
    val myApplications: List<LoungeApplication> = emptyList(),
    val hostReviewApplications: List<LoungeApplication> = emptyList(),
    val recommendations: List<LoungeRecommendation> = emptyList(),
    val hostProfile: HostPreferenceProfile = HostPreferenceProfile(),
    val finderProfile: FinderPreferenceProfile = FinderPreferenceProfile(),
    val guestProfileDraft: GuestApplicationProfile = GuestApplicationProfile(),
    val isBusy: Boolean = false,
    val errorMessage: String? = null,
    val infoMessage: String? = null,
) {
    /**
     * This is derived from language on every read, so it always follows the current language.
     */
    val localeIdentifier: String
        get() = language.localeIdentifier
}
