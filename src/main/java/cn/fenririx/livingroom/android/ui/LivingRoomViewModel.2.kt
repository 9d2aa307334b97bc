package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.LivingRoomApiException
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import cn.fenririx.livingroom.android.data.SessionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LivingRoomViewModel(
    application: Application,
    private val preferences: LivingRoomPreferences,
) : AndroidViewModel(application) {
    private val api = LivingRoomApi()
    private val _uiState = MutableStateFlow(LivingRoomUiState())

    fun verifyLogin(challengeId: String, code: String, onDone: () -> Unit) {
        viewModelScope.launch {
            setAccountLoading()
            runCatching {
                val response = api.loginVerify(challengeId, code)
                applyAuthResponse(response)
                refreshAuthenticated()
                // This runs inside runCatching, so an exception thrown by the callback is also
                // passed to handleError; it runs only after the token is applied and the refresh
                // succeeds.
                onDone()
            }
                .onFailure(::handleError)
            // runCatching absorbs the failure, so the loading flag is cleared on both success and
            // error.
            setAccountLoading(isLoading = false)
        }
    }

    fun startRegister(email: String, password: String, nickname: String?, onChallenge: (String) -> Unit) {
        viewModelScope.launch {
            setAccountLoading()
            runCatching {
                val response = api.registerStart(email, password, nickname)
                // If the response carries no challengeId, the callback receives an empty string
                // instead of null.
                onChallenge(response.challengeId.orEmpty())
            }
                .onFailure(::handleError)
            setAccountLoading(isLoading = false)
        }
    }

    fun verifyRegister(challengeId: String, code: String, onDone: () -> Unit) {
        viewModelScope.launch {
            setAccountLoading()
            runCatching {
                val response = api.registerVerify(challengeId, code)
                applyAuthResponse(response)
                refreshAuthenticated()
                onDone()
            }
                .onFailure(::handleError)
            setAccountLoading(isLoading = false)
        }
    }

    fun logout() {
        viewModelScope.launch {
            // Clear the token and mark the session as guest before entering the guest session.
            preferences.setAuthToken(null)
            preferences.setSessionType(SessionType.Guest)
            enterGuestSession()
        }
    }

    fun refreshBrowse(latitude: Double?, longitude: Double?) {
        viewModelScope.launch {
            // With no stored token the refresh does nothing and the current lounge list is kept.
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching { api.fetchNearbyLounges(latitude, longitude, _uiState.value.localeIdentifier, token).lounges }
                .onSuccess { lounges ->
                    _uiState.update { state -> state.copy(lounges = lounges) }
                }
                .onFailure { error ->
                    // A server without lounge support just yields an empty list instead of an error.
                    if (error is LivingRoomApiException && error.isCompatibilityMissing) {
                        _uiState.update { state -> state.copy(lounges = emptyList()) }
                    } else {
                        handleError(error)
                    }
                }
        }
    }

}
