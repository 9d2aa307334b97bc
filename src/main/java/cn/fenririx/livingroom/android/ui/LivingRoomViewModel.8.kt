package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.data.AccountUser
import cn.fenririx.livingroom.android.data.AuthResponsePayload
import cn.fenririx.livingroom.android.data.FinderPreferenceProfile
import cn.fenririx.livingroom.android.data.HostPreferenceProfile
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.LivingRoomApiException
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.LoungeMatchSession
import cn.fenririx.livingroom.android.data.SessionType
import cn.fenririx.livingroom.android.data.WalletSnapshot
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LivingRoomViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = LivingRoomPreferences(application)
    private val api = LivingRoomApi(preferences)

    private val _uiState = MutableStateFlow(LivingRoomUiState())

    private suspend fun applyAuthResponse(response: AuthResponsePayload) {
        // The token is stored before state changes. The bootstrap call below gets response.token
        // directly.
        preferences.setAuthToken(response.token)
        // The fallback is User when the response carries a user, otherwise Guest.
        val sessionType = SessionType.from(response.sessionType, if (response.user != null) SessionType.User else SessionType.Guest)
        preferences.setSessionType(sessionType)
        _uiState.update {
            it.copy(
                account = AccountSessionState(
                    isRestoring = false,
                    isGuestSession = true,
                    sessionType = sessionType,
                    user = response.user,
                    wallet = response.wallet ?: it.account.wallet,
                    phoneNumber = response.user?.email
                ),
                errorMessage = null
            )
        }
        // Without a wallet in the auth response, fetch it from bootstrap; failures are ignored.
        if (response.wallet == null) {
            runCatching { api.bootstrap(response.token).wallet }.onSuccess(::updateWallet)
        }
    }

    /**
     * Unlike applyAuthResponse, this replaces the wallet even with null and leaves errorMessage as
     * it is.
     */
    private fun applyProfile(sessionType: String?, user: AccountUser?, wallet: WalletSnapshot?) {
        val resolvedSessionType = SessionType.from(sessionType, if (user != null) SessionType.User else SessionType.Guest)
        _uiState.update {
            it.copy(
                account = AccountSessionState(
                    isRestoring = false,
                    isGuestSession = true,
                    sessionType = resolvedSessionType,
                    user = user,
                    wallet = wallet,
                    phoneNumber = user?.email
                )
            )
        }
        // This function does not suspend, so the session type is written later; the UI state above
        // changes first.
        viewModelScope.launch { preferences.setSessionType(resolvedSessionType) }
    }

    private fun updateWallet(wallet: WalletSnapshot) {
        _uiState.update { current ->
            current.copy(
                account = current.account.copy(
                    wallet = wallet
                )
            )
        }
    }

    private fun setAccountLoading(isAuthLoading: Boolean = true, isRestoring: Boolean = false) {
        // This only ever turns isRestoring on. It is cleared when applyAuthResponse or
        // applyProfile rebuild the account.
        _uiState.update { current ->
            current.copy(
                account = current.account.copy(
                    isRestoring = isRestoring || current.account.isRestoring,
                    isAuthLoading = isAuthLoading
                )
            )
        }
    }

    /**
     * Only content and preference profiles are reset; account and errorMessage stay.
     */
    private fun clearAuthenticatedState() {
        _uiState.update {
            it.copy(
                feedCards = emptyList(),
                liveRooms = emptyList(),
                loungePosts = emptyList(),
                matchSessions = emptyList(),
                hostPreferenceProfile = HostPreferenceProfile(),
                finderPreferenceProfile = FinderPreferenceProfile()
            )
        }
    }

    /**
     * Sessions are keyed by id, so a repeated id in sessions keeps the last one. Legacy entries
     * never override. The result is newest updatedAt first; ties keep insertion order. Example:
     * sessions [a], legacy [a, b] gives a from sessions and b from legacy.
     */
    private fun mergeMatchSessions(sessions: List<LoungeMatchSession>, legacy: List<LoungeApplication>): List<LoungeMatchSession> {
        val merged = linkedMapOf<String, LoungeMatchSession>()
        sessions.forEach { merged[it.id] = it }
        // Legacy applications only fill in sessions that are not already present.
        legacy.forEach { application ->
            val fallback = LoungeMatchSession.fromLegacyApplication(application)
            if (!merged.containsKey(fallback.id)) {
                merged[fallback.id] = fallback
            }
        }
        return merged.values.sortedByDescending { it.updatedAt }
    }

    private fun handleError(error: Throwable) {
        // The fixed fallback text applies only to errors that are not LivingRoomApiException.
        val message = if (error is LivingRoomApiException) error.message else error.localizedMessage ?: "网络请求失败"
        _uiState.update { current ->
            current.copy(isLoadingData = false, errorMessage = message)
        }
    }
}
