package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.data.FinderPreferenceProfile
import cn.fenririx.livingroom.android.data.HostPreferenceProfile
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LivingRoomViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = LivingRoomPreferences(application)
    private val _uiState = MutableStateFlow(LivingRoomUiState())

    // Loads the host and finder profiles, lounges, applications, matches and reviews
    // in parallel and publishes them to the UI state.
    fun refreshAuthenticated() {
        viewModelScope.launch {
            // Guest sessions never hit the network. Any authenticated data left from an earlier
            // session is cleared instead.
            if (_uiState.value.account.isGuestSession()) {
                clearAuthenticatedState()
                return@launch
            }

            // With no stored token this returns before isLoading is set, so the UI never shows a
            // spinner that nothing would clear.
            val authToken = preferences.snapshot().authToken ?: return@launch
            _uiState.update { current -> current.copy(isLoading = true) }
            runCatching {
                val hostProfiles = async { loadHostProfile(authToken) }
                val finderProfile = async { loadFinderProfile(authToken) }
                val lounges = async { loadLounges(authToken) }
                val applications = async { loadApplications(authToken) }
                val matches = async { loadMatches(authToken) }
                val reviews = async { loadReviews(authToken) }
                // The applications are awaited once up front because the same list is both merged
                // into the match sessions and stored as-is.
                val applicationsPayload = applications.await().applications

                // All six results land in one state update, so the UI never sees a partly
                // refreshed mix. A missing profile falls back to an empty default.
                _uiState.update { current ->
                    current.copy(
                        hostProfile = hostProfiles.await().profile ?: HostPreferenceProfile(),
                        finderProfile = finderProfile.await().profile ?: FinderPreferenceProfile(),
                        lounges = lounges.await().lounges,
                        matches = mergeMatchSessions(matches.await().sessions, applicationsPayload),
                        applications = applicationsPayload,
                        reviews = reviews.await().applications,
                        isLoading = false,
                        errorMessage = null,
                    )
                }
            }.onFailure { error ->
                _uiState.update { current -> current.copy(isLoading = false) }
                // Previously loaded data stays in place on failure. Only the loading flag is reset
                // here.
                handleError(error)
            }
        }
    }

}
