package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.data.AppLanguage
import cn.fenririx.livingroom.android.data.AuthResponsePayload
import cn.fenririx.livingroom.android.data.FinderPreferenceProfile
import cn.fenririx.livingroom.android.data.GuestApplicationProfile
import cn.fenririx.livingroom.android.data.HostPreferenceProfile
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import cn.fenririx.livingroom.android.data.livingRoomGson
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LivingRoomViewModel(application: Application) : AndroidViewModel(application) {
    private val gson = livingRoomGson()
    private val preferences = LivingRoomPreferences(application.applicationContext, gson)
    private val api = LivingRoomApi(gson)

    private val _uiState = MutableStateFlow(LivingRoomUiState())
    val uiState: StateFlow<LivingRoomUiState> = _uiState.asStateFlow()

    init {
        viewModelScope.launch {
            val snapshot = preferences.snapshot()
            _uiState.update {
                it.copy(
                    language = snapshot.language,
                    guestProfile = snapshot.guestProfile,
                    account = it.account.copy(sessionType = snapshot.sessionType),
                )
            }
            // Stored language, guest profile and session type are shown first; the session check
            // follows and may replace the account.
            restoreSession(snapshot.authToken)
        }
    }

    fun localized(key: String): String = localizedUiText(key, _uiState.value.language)
    fun clearMessages() = _uiState.update { it.copy(errorMessage = null, noticeMessage = null) }

    fun setLanguage(language: AppLanguage) {
        _uiState.update { it.copy(language = language) }
        // State changes at once; the write to preferences finishes later.
        viewModelScope.launch { preferences.setLanguage(language) }
    }

    fun updateGuestProfile(profile: GuestApplicationProfile) {
        _uiState.update { it.copy(guestProfile = profile) }
        viewModelScope.launch { preferences.setGuestProfile(profile) }
    }

    /**
     * Host and finder profiles stay in memory only; unlike the guest profile, they are not saved
     * to preferences.
     */
    fun updateHostProfile(profile: HostPreferenceProfile) = _uiState.update { it.copy(hostProfile = profile) }

    fun updateFinderProfile(profile: FinderPreferenceProfile) = _uiState.update { it.copy(finderProfile = profile) }

    // Falls back to a guest session when no token is stored or the token is rejected.
    fun restoreSession(token: String? = null) {
        viewModelScope.launch {
            setAccountLoading(silent = true)
            // An explicit token wins over the stored one; a null or blank result skips the network
            // call.
            val activeToken = token ?: preferences.snapshot().authToken
            if (activeToken.isNullOrBlank()) {
                enterGuestSession()
                return@launch
            }
            // Any failure here, including from the wallet sync or refresh after the profile is
            // applied, drops back to a guest session.
            runCatching {
                val payload = api.me(activeToken)
                applyProfile(payload.sessionType, payload.user, payload.wallet)
                syncWalletSilently(force = true)
                refreshAuthenticated()
            }.onFailure {
                enterGuestSession()
            }
        }
    }

    fun startLogin(
        email: String,
        password: String,
        onChallenge: (String) -> Unit,
        onDone: () -> Unit,
    ) {
        viewModelScope.launch {
            setAccountLoading()
            runCatching {
                val payload = api.loginStart(email, password)
                // A blank token means the login needs a second step; a missing challenge id is
                // passed on as an empty string.
                if (payload.token.isNullOrBlank()) {
                    onChallenge(payload.challengeId.orEmpty())
                } else {
                    applyAuthResponse(
                        AuthResponsePayload(
                            payload.token,
                            payload.sessionType,
                            payload.user,
                            payload.wallet,
                            payload.migratedTokens,
                        )
                    )
                    refreshAuthenticated()
                    onDone()
                }
            }.onFailure(::handleError)
            // Runs after both success and failure, so loading is always cleared, but only after
            // the callbacks have run.
            setAccountLoading(loading = false)
        }
    }

}
