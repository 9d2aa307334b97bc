package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LivingRoomViewModel(application: Application) : AndroidViewModel(application) {

    private val preferences = LivingRoomPreferences(application)
    internal val api = LivingRoomApi()
    private val _uiState = MutableStateFlow(LivingRoomUiState())

    fun refreshWallet() {
        viewModelScope.launch {
            // Without a stored token this returns silently, with no banner or error.
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching { api.wallet(token).wallet }
                .onSuccess(::updateWallet)
                .onFailure(::handleError)
        }
    }

    fun saveHostProfile() {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching {
                api.saveHostProfile(_uiState.value.hostProfile, _uiState.value.localeIdentifier, token)
            }.onSuccess { payload ->
                _uiState.update { it.copy(hostProfile = payload.profile ?: it.hostProfile, bannerMessage = null, actionMessage = localizedUiText("host_profile_saved", it.language)) }
            }.onFailure(::handleError)
        }
    }

    fun saveFinderProfile() {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching {
                api.saveFinderProfile(_uiState.value.finderProfile, _uiState.value.localeIdentifier, token)
            }.onSuccess { payload ->
                _uiState.update { it.copy(finderProfile = payload.profile ?: it.finderProfile, bannerMessage = null, actionMessage = localizedUiText("finder_profile_saved", it.language)) }
            }.onFailure(::handleError)
        }
    }

    fun requestRecommendations(latitude: Double, longitude: Double) {
        viewModelScope.launch {
            // Guest sessions cannot request recommendations
            if (_uiState.value.account.isGuestSession) {
                _uiState.update { it.copy(bannerMessage = localizedUiText("login_required", it.language)) }
                return@launch
            }
            val token = preferences.snapshot().authToken ?: return@launch
            // Clear the previous list before the call so stale results never sit beside the busy
            // flag while the request is pending.
            _uiState.update { it.copy(recommendations = emptyList(), isBusy = true) }
            runCatching {
                api.recommendLounges(latitude, longitude, _uiState.value.guestProfileDraft, _uiState.value.localeIdentifier, token)
            }.onSuccess { payload ->
                payload.wallet?.let(::updateWallet)
                _uiState.update { it.copy(isBusy = false, recommendations = payload.recommendations, bannerMessage = null) }
            }.onFailure {
                // Reset the busy flag on failure too, so the screen does not stay busy after an
                // error.
                _uiState.update { state -> state.copy(isBusy = false) }
                handleError(it)
            }
        }
    }

}
