package cn.fenririx.livingroom.android.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.livingroom.android.data.LivingRoomApi
import cn.fenririx.livingroom.android.data.LivingRoomPreferences
import cn.fenririx.livingroom.android.data.LoungeApplication
import cn.fenririx.livingroom.android.data.SessionType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class LivingRoomViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = LivingRoomPreferences(application)
    private val api = LivingRoomApi()
    private val _uiState = MutableStateFlow(LivingRoomUiState())

    // Wallet sync errors are only surfaced when the sync was forced.
    private suspend fun syncWalletSilently(force: Boolean = false) {
        // Without a stored token there is nothing to sync, so this returns quietly even when force
        // is true.
        val token = preferences.snapshot().authToken ?: return
        runCatching { api.wallet(token).wallet }
            .onSuccess { wallet -> updateWallet(wallet) }
            .onFailure { error -> if (force) handleError(error) }
    }

    fun reviewApplication(application: LoungeApplication, approve: Boolean, note: String) {
        viewModelScope.launch {
            // With no token the review is dropped without any message to the user.
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching {
                api.reviewApplication(
                    applicationId = application.id,
                    approve = approve,
                    note = note,
                    bearerToken = token,
                )
            }.onSuccess {
                // The saved message is set after the refresh call, so it is not lost to the
                // refresh.
                refreshAuthenticated()
                _uiState.update { state ->
                    state.copy(statusMessage = localizedUiText("application_review_saved", state.language))
                }
            }.onFailure(::handleError)
        }
    }

    fun submitReport(entityType: String, entityId: String, reasonCode: String, message: String) {
        viewModelScope.launch {
            val token = preferences.snapshot().authToken ?: return@launch
            runCatching {
                api.submitReport(
                    entityType = entityType,
                    entityId = entityId,
                    reasonCode = reasonCode,
                    message = message,
                    bearerToken = token,
                )
            }.onSuccess {
                // A successful report also clears any earlier error, unlike the review path.
                _uiState.update { state ->
                    state.copy(
                        errorMessage = null,
                        statusMessage = localizedUiText("report_submitted", state.language),
                    )
                }
            }.onFailure(::handleError)
        }
    }

    private suspend fun enterGuestSession() {
        // A failure in ensureInstallationId also lands in onFailure. That path still marks the
        // session ready, with no session type, so the UI does not stay loading.
        runCatching {
            val installationId = preferences.ensureInstallationId()
            // The server sees the installation id with the package name prefixed, e.g.
            // "cn.fenririx.livingroom.android:abc".
            api.guest(installationId = "cn.fenririx.livingroom.android:$installationId")
        }.onSuccess { payload ->
            preferences.setAuthToken(payload.token)
            preferences.setSessionType(SessionType.Guest)
            // Entering guest mode replaces the whole session state and drops any notifications.
            _uiState.update { state ->
                state.copy(
                    accountSession = AccountSessionState(
                        isLoading = false,
                        isReady = true,
                        sessionType = SessionType.Guest,
                        wallet = payload.wallet,
                    ),
                    notifications = emptyList(),
                    errorMessage = null,
                )
            }
            // Runs only after the guest token, session type and state have been stored.
            clearAuthenticatedState()
        }.onFailure { error ->
            _uiState.update { state ->
                state.copy(
                    accountSession = AccountSessionState(
                        isLoading = false,
                        isReady = true,
                    ),
                    errorMessage = error.localizedMessage,
                )
            }
        }
    }

}
